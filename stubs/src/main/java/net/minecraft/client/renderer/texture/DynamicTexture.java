package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Stand-in for Minecraft's DynamicTexture: a texture drawn from pixels held in memory.
 */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    /** Sends the pixels to the GPU; the stand-in draws nothing, so the held pixels are all there is. */
    public void m_117985_() {
    }
}
