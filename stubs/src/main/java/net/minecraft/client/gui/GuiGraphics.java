package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's GuiGraphics: the stand-in has no renderer, so each textured quad is recorded instead of
 * drawn.
 */
public class GuiGraphics {
    /** One textured quad: its texture, its u offset and the texture width it was drawn with. */
    public record Draw(ResourceLocation texture, float uOffset, int textureWidth) {
    }

    private final List<Draw> draws = new ArrayList<>();

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        m_280312_(texture, x, x + width, y, y + height, 0, width, height, uOffset, vOffset, textureWidth, textureHeight);
    }

    private void m_280312_(ResourceLocation texture, int x1, int x2, int y1, int y2, int blitOffset, int uWidth,
                           int vHeight, float uOffset, float vOffset, int textureWidth, int textureHeight) {
        draws.add(new Draw(texture, uOffset, textureWidth));
    }

    public List<Draw> draws() {
        return draws;
    }
}
