/*
 * Cancels syncPlayerVariables at HEAD, so none of its body runs while AddonAbilityCastTranslator
 * reports a pending ability-number translation for the entity's m_20148_ value. The Technique sync
 * in TechniqueDisguiseStack goes through this method as well.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips player-variable syncs while an ability-number translation is pending for the entity.
@Mixin(value = CursedfateModVariables.PlayerVariables.class, remap = false)
public class PlayerVariablesAbilityNumSyncSuppressionMixin {

    @Inject(method = "syncPlayerVariables", at = @At("HEAD"), cancellable = true)
    private void cursedfateaddonpatcher$skipAbilityNumTranslationSync(Entity entity, CallbackInfo ci) {
        // A null entity never cancels, so the sync proceeds.
        if (entity != null && AddonAbilityCastTranslator.isAbilityNumTranslationPending(entity.m_20148_())) {
            ci.cancel();
        }
    }
}
