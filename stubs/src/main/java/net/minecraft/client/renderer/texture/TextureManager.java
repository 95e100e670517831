package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's TextureManager: the textures registered by location.
 */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** The texture at {@code location}; an unknown location gets a SimpleTexture loaded from that resource. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.computeIfAbsent(location, SimpleTexture::new);
    }

    /** The texture at {@code location}, or {@code fallback} when none is registered. */
    public AbstractTexture m_174786_(ResourceLocation location, AbstractTexture fallback) {
        return textures.getOrDefault(location, fallback);
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }
}
