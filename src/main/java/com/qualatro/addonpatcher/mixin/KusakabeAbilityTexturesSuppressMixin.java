package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.ClientIconSwapSuppression;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Turns off Kusakabe's new shadow-style icons while client icon swapping is suppressed.
// Targets Kusakabe's client helper by string reference.
@Mixin(targets = "com.weakerthanman.kusakabect.client.KusakabeAbilityTexturesClient", remap = false)
public class KusakabeAbilityTexturesSuppressMixin {
    @Inject(method = "usesNewShadowStyleIcons", at = @At("HEAD"), cancellable = true)
    private static void cursedfateaddonpatcher$suppressForBrainTransplant(Player player, CallbackInfoReturnable<Boolean> cir) {
        // When not suppressed, no value is set, so Kusakabe's own check decides. Only false is
        // ever forced, never true.
        if (ClientIconSwapSuppression.suppressed) {
            cir.setReturnValue(false);
        }
    }
}
