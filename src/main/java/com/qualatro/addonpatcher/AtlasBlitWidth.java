package com.qualatro.addonpatcher;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Resolves the real pixel width of textures that are blitted with the enlarged abilities
 * atlas width, so textures other than the atlas keep their own width.
 */
public final class AtlasBlitWidth
{

    /** The abilities atlas itself, which really has the enlarged width. */
    private static final ResourceLocation ABILITIES = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    private static final Map<ResourceLocation, Integer> WIDTHS = new HashMap<>();

    private AtlasBlitWidth() {
    }

    /** Returns the {@code uWidth} to blit {@code location} with, substituting its real pixel width. */
    public static int resolve(ResourceLocation location, int textureWidth) {
        // Only calls passing the enlarged atlas width are rewritten. The atlas itself and a null
        // location pass through unchanged.
        if (textureWidth != AtlasDimensions.NEW_ATLAS_WIDTH
                || location == null
                || ABILITIES.equals(location)) {
            return textureWidth;
        }
        // Failures are cached as -1 too, so a missing texture is looked up once and then always
        // falls back to textureWidth.
        Integer width = WIDTHS.get(location);
        if (width == null) {
            width = loadWidth(location);
            WIDTHS.put(location, width);
        }
        return width > 0 ? width : textureWidth;
    }

    /** Reads the pixel width from a loaded DynamicTexture, else by decoding the resource; -1 when unavailable. */
    private static int loadWidth(ResourceLocation location) {
        // This touches the client Minecraft instance, so it runs only on the client.
        Minecraft mc = Minecraft.m_91087_();

        AbstractTexture texture = mc.m_91097_().m_174786_(location, null);
        // An already loaded DynamicTexture is preferred over decoding the resource again.
        if (texture instanceof DynamicTexture dynamic
                && dynamic.m_117991_() != null) {
            return dynamic.m_117991_().m_84982_();
        }

        Optional<Resource> resource = mc.m_91098_().m_213713_(location);
        if (resource.isEmpty()) {
            return -1;
        }
        try (InputStream stream = resource.get().m_215507_();
             NativeImage image = NativeImage.m_85058_(stream)) {
            return image.m_84982_();
        } catch (Exception e) {
            return -1;
        }
    }
}
