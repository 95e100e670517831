/*
 * Widens the same two literals in MainMenuScreen's m_7286_ to the same AtlasDimensions values.
 * Here the handlers are instance methods, matching a target that is not static, unlike the overlay
 * mixin.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AtlasDimensions;

import cursedfate.client.gui.MainMenuScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

// MainMenuScreen uses the same 2086/2100 atlas constants as the ability overlays, widened identically here.
@Mixin(value = MainMenuScreen.class, remap = false)
public class MainMenuScreenAtlasCapMixin {

    @ModifyConstant(method = "m_7286_", constant = @Constant(intValue = 2086))
    private int cursedfateaddonpatcher$expandClampMax(int original) {
        return AtlasDimensions.NEW_MAX_CLAMP;
    }

    @ModifyConstant(method = "m_7286_", constant = @Constant(intValue = 2100))
    private int cursedfateaddonpatcher$expandAtlasWidth(int original) {
        return AtlasDimensions.NEW_ATLAS_WIDTH;
    }
}
