package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

/**
 * Stand-in for Minecraft's ResourceLocation: a namespace and a path, compared by value. As in the game, a namespace
 * holds only [a-z0-9_.-] and a path only [a-z0-9/._-].
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!namespace.chars().allMatch(c -> allowed(c, "_.-")) || !path.chars().allMatch(c -> allowed(c, "/_.-"))) {
            throw new ResourceLocationException("Invalid resource location " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean allowed(int c, String others) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || others.indexOf(c) >= 0;
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
