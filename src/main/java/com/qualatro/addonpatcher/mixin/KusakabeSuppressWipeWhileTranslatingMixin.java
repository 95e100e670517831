/*
 * Two hooks on PlayerTicksProcedure.execute, both gated by
 * TechniqueDisguiseStack.wasActiveThisTick. At HEAD, KusakabeRuntimeState is ticked by hand for
 * entities that CursedFateBridge does not report as Kusakabe. Every clearAll call inside execute
 * returns early during the same window, which includes the tick in which the last pop happened.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.TechniqueDisguiseStack;
import com.weakerthanman.kusakabect.helpers.CursedFateBridge;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// While a technique disguise was active this tick, keeps Kusakabe's runtime state ticking for entities whose technique
// isn't Kusakabe's and stops clearAll from wiping that state.
@Mixin(targets = "com.weakerthanman.kusakabect.procedures.PlayerTicksProcedure", remap = false)
public class KusakabeSuppressWipeWhileTranslatingMixin {
    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfateaddonpatcher$keepTickingWhileTranslating(Entity entity, CallbackInfo ci) {
        // The hasAnyState check means entities that never had runtime state are not ticked; the
        // tick value comes from CursedFateBridge.serverTick.
        if (!CursedFateBridge.isKusakabe(entity) && KusakabeRuntimeState.hasAnyState(entity) && TechniqueDisguiseStack.wasActiveThisTick(entity)) {
            KusakabeRuntimeState.tick(entity, CursedFateBridge.serverTick(entity));
        }
    }

    /**
     * No ordinal is given, so every clearAll call in execute is routed through this method.
     */
    @Redirect(method = "execute",
            at = @At(value = "INVOKE", target = "Lcom/weakerthanman/kusakabect/helpers/KusakabeRuntimeState;clearAll(Lnet/minecraft/world/entity/Entity;)V"))
    private static void cursedfateaddonpatcher$suppressClearAllWhileTranslating(Entity entity) {
        if (TechniqueDisguiseStack.wasActiveThisTick(entity))
            return;

        KusakabeRuntimeState.clearAll(entity);
    }
}
