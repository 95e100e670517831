package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Minecraft's Resource: one file of a resource pack, opened on demand.
 */
public class Resource {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final IoSupplier streamSupplier;

    public Resource(IoSupplier streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream m_215507_() throws IOException {
        return streamSupplier.get();
    }
}
