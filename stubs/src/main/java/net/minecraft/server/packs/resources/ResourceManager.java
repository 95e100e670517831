package net.minecraft.server.packs.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's resource manager: serves {@code assets/<namespace>/<path>} from the folder the host names
 * (a resource pack on top), else from the class path.
 */
public class ResourceManager {
    private Path packFolder;

    /** The folder whose {@code assets/} tree is served ahead of the class path; null for none. */
    public void setPackFolder(Path packFolder) {
        this.packFolder = packFolder;
    }

    public Optional<Resource> m_213713_(ResourceLocation location) {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        if (packFolder != null) {
            Path file = packFolder.resolve(name);
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(() -> Files.newInputStream(file)));
            }
        }
        ClassLoader loader = ResourceManager.class.getClassLoader();
        if (loader.getResource(name) == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(() -> loader.getResourceAsStream(name)));
    }
}
