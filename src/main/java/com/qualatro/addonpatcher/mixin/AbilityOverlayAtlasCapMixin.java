/*
 * Replaces two integer literals inside eventHandler of four overlay classes with AtlasDimensions
 * values. Without an ordinal, each ModifyConstant changes every occurrence of its literal in that
 * method and ignores the original value.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AtlasDimensions;

import cursedfate.client.screens.MainAbilityOverlayOverlay;
import cursedfate.client.screens.MainAbilityOverlayType2Overlay;
import cursedfate.client.screens.MainAbilityOverlayType3Overlay;
import cursedfate.client.screens.QuickAbilityUseOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

// Raises the ability overlays' icon clamp (2086) and atlas width (2100) constants to fit a wider icon atlas.
@Mixin(value = {
        MainAbilityOverlayOverlay.class,
        MainAbilityOverlayType2Overlay.class,
        MainAbilityOverlayType3Overlay.class,
        QuickAbilityUseOverlay.class
}, remap = false)
public class AbilityOverlayAtlasCapMixin {

    // Declared static because Mixin requires the handler to match the target eventHandler, which
    // these overlays declare static.
    @ModifyConstant(method = "eventHandler", constant = @Constant(intValue = 2086))
    private static int cursedfateaddonpatcher$expandClampMax(int original) {
        return AtlasDimensions.NEW_MAX_CLAMP;
    }

    @ModifyConstant(method = "eventHandler", constant = @Constant(intValue = 2100))
    private static int cursedfateaddonpatcher$expandAtlasWidth(int original) {
        return AtlasDimensions.NEW_ATLAS_WIDTH;
    }
}
