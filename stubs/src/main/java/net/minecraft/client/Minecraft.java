package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Minecraft's client: the level and player it shows (null before a world is joined), its resource
 * manager and its texture manager.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }
}
