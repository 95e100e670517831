package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.TechniqueDisguiseStack;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Skips the second clearMaculation call in Kusakabe's runtime tick while a technique disguise was active this tick;
// the first call (ordinal 0) is left alone.
@Mixin(targets = "com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState", remap = false)
public class KusakabeSuppressMaculationExpiryWhileTranslatingMixin {
    @Redirect(method = "tick",
            at = @At(value = "INVOKE",
                     target = "Lcom/weakerthanman/kusakabect/helpers/KusakabeRuntimeState;clearMaculation(Lnet/minecraft/world/entity/Entity;Z)V",
                     ordinal = 1))
    private static void cursedfateaddonpatcher$suppressMaculationExpiryWhileTranslating(Entity entity, boolean burnout) {
        // The whole call is skipped, not just its burnout handling. Otherwise the same arguments
        // are forwarded unchanged. The tick stamp keeps this skip in force through the tick of the
        // last pop.
        if (TechniqueDisguiseStack.wasActiveThisTick(entity)) return;
        KusakabeRuntimeState.clearMaculation(entity, burnout);
    }
}
