package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/**
 * Stand-in for Forge's FMLPaths: folders under the game directory, which the host sets (the working directory
 * until then).
 */
public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve(relative).toAbsolutePath();
    }
}
