package net.minecraft.client.renderer.texture;

/**
 * Stand-in for Minecraft's AbstractTexture: a texture registered with the texture manager.
 */
public abstract class AbstractTexture {
}
