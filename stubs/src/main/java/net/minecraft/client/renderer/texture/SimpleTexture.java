package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's SimpleTexture: a texture loaded from the resource file at its location.
 */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation f_118129_;

    public SimpleTexture(ResourceLocation location) {
        this.f_118129_ = location;
    }
}
