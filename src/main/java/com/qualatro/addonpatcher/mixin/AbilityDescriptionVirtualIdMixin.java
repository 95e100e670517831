/*
 * Replaces the description procedure's output when the ability being bound is a virtual ID that
 * ClientTechniqueRegistry maps to an addon technique. The slot is AbilityToBind minus the entry's
 * virtualIdBase; only slots 0–5 with non-empty richDescriptionLines cancel the original.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Virtual-ID ability-text rewrite for addon techniques.
@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityDescriptionVirtualIdMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfateaddonpatcher$injectVirtualDescription(Entity entity, double returntextline, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
            TechniqueEntry entry = ClientTechniqueRegistry.findByVirtualId(pv.AbilityToBind);
            if (entry == null) return;
            int slotIndex = (int) pv.AbilityToBind - entry.virtualIdBase();
            if (slotIndex < 0 || slotIndex >= 6) return;
            AbilitySlotData slot = entry.slots()[slotIndex];
            if (slot == null || slot.richDescriptionLines().isEmpty()) return;
            int line = (int) returntextline;
            String text = (line >= 1 && line <= slot.richDescriptionLines().size())
                    ? slot.richDescriptionLines().get(line - 1) : "";
            cir.setReturnValue(text);
        });
    }
}
