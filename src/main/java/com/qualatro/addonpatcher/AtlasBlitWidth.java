package com.qualatro.addonpatcher;

/**
 * Resolves the real pixel width of textures that are blitted with the enlarged abilities
 * atlas width, so textures other than the atlas keep their own width.
 */
public final class AtlasBlitWidth
{

    /** The abilities atlas itself, which really has the enlarged width. */
    private static final net.minecraft.resources.ResourceLocation ABILITIES =
            new net.minecraft.resources.ResourceLocation("cursedfate", "textures/screens/abilities.png");
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Integer> WIDTHS = new java.util.HashMap<>();

    private AtlasBlitWidth() {
    }

    /** Returns the {@code uWidth} to blit {@code location} with, substituting its real pixel width. */
    public static int resolve(net.minecraft.resources.ResourceLocation location, int textureWidth) {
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
    private static int loadWidth(net.minecraft.resources.ResourceLocation location) {
        // This touches the client Minecraft instance, so it runs only on the client.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();

        net.minecraft.client.renderer.texture.AbstractTexture texture =
                mc.m_91097_().m_174786_(location, null);
        // An already loaded DynamicTexture is preferred over decoding the resource again.
        if (texture instanceof net.minecraft.client.renderer.texture.DynamicTexture dynamic
                && dynamic.m_117991_() != null) {
            return dynamic.m_117991_().m_84982_();
        }

        java.util.Optional<net.minecraft.server.packs.resources.Resource> resource =
                mc.m_91098_().m_213713_(location);
        if (resource.isEmpty()) {
            return -1;
        }
        try (java.io.InputStream stream = resource.get().m_215507_();
             com.mojang.blaze3d.platform.NativeImage image =
                     com.mojang.blaze3d.platform.NativeImage.m_85058_(stream)) {
            return image.m_84982_();
        } catch (Exception e) {
            return -1;
        }
    }
}
