package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AtlasBlitWidth;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Lets AtlasBlitWidth replace the texture width passed to blit (int argument ordinal 7) based on the texture being drawn.
@Mixin(value = GuiGraphics.class, remap = false)
public class GuiGraphicsBlitWidthMixin {
    /**
     * The ordinal counts int parameters only. x1 through vHeight are 0 to 6, so 7 is the texture
     * width; the float offsets are not counted.
     */
    @ModifyVariable(method = "m_280312_", at = @At("HEAD"), argsOnly = true, ordinal = 7)
    private int cursedfateaddonpatcher$matchWidthToRedirectedAtlas(int textureWidth, ResourceLocation location, int x1, int x2, int y1, int y2, int blitOffset, int uWidth, int vHeight, float uOffset, float vOffset, int originalTextureWidth, int textureHeight) {
        return AtlasBlitWidth.resolve(location, textureWidth);
    }
}
