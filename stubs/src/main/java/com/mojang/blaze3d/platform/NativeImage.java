package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's NativeImage: a width by height grid of int pixels with alpha in the top byte, read from
 * PNG by ImageIO. Closing it frees the pixels; the host counts the images not yet freed.
 */
public class NativeImage implements AutoCloseable {
    /** Pixel formats; the stand-in keeps every format as four bytes a pixel. */
    public enum Format {
        RGBA
    }

    private final int width;
    private final int height;
    private int[] pixels;
    private static int openImages;

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        openImages++;
    }

    /** Host hook: how many images are allocated and not yet closed. */
    public static int openImages() {
        return openImages;
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(Format.RGBA, decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public int m_84985_(int x, int y) {
        return pixels[index(x, y)];
    }

    public void m_84988_(int x, int y, int value) {
        pixels[index(x, y)] = value;
    }

    public void m_84997_(int x, int y, int w, int h, int value) {
        for (int row = y; row < y + h; row++) {
            for (int column = x; column < x + w; column++) {
                m_84988_(column, row, value);
            }
        }
    }

    /** Copies {@code other}'s pixels; both images must have the same size. */
    public void m_85054_(NativeImage other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("Image sizes differ");
        }
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    private int index(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    @Override
    public void close() {
        if (pixels != null) {
            openImages--;
        }
        pixels = null;
    }
}
