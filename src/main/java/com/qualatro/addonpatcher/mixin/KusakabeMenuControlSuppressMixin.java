package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Replaces the second CursedFateBridge.readBool call in Kusakabe's PlayerTicksProcedure: reports the menu as closed while
// an ability cast is being translated and NewShadowStyle is fully discovered, otherwise reads InnateMenuOpened directly.
// Targets Kusakabe by string reference.
@Mixin(targets = "com.weakerthanman.kusakabect.procedures.PlayerTicksProcedure", remap = false)
public class KusakabeMenuControlSuppressMixin {
    @Redirect(method = "execute",
            at = @At(value = "INVOKE",
                     target = "Lcom/weakerthanman/kusakabect/helpers/CursedFateBridge;readBool(Lnet/minecraft/world/entity/Entity;Ljava/lang/String;)Z",
                     ordinal = 1))
    private static boolean cursedfateaddonpatcher$suppressMenuControlWhileTranslating(Entity entity, String field) {
        // Both conditions must hold to report the menu closed. The discovery check always uses
        // NewShadowStyle, whatever the entity's current technique is.
        if (AddonAbilityCastTranslator.isTranslating(entity.m_20148_()) && cursedfateaddonpatcher$isFullyDiscovered("NewShadowStyle")) {
            return false;
        }
        // The field name passed to readBool is ignored, and InnateMenuOpened is always read
        // instead. A missing capability counts as closed.
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY,
                null).orElse(null);
        return pv != null && pv.InnateMenuOpened;
    }

    // true when the technique is registered and every slot has data
    private static boolean cursedfateaddonpatcher$isFullyDiscovered(String technique) {
        TechniqueEntry entry = AddonTechniqueRegistry.find(technique);
        if (entry == null) return false;
        // An empty slots array skips the loop, so it counts as fully discovered.
        for (AbilitySlotData slot : entry.slots()) {
            if (slot == null) return false;
        }
        return true;
    }
}
