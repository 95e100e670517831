package net.minecraftforge.forgespi.language;

/**
 * Stand-in for Forge's IModInfo: a loaded mod's id and the file it came from.
 */
public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
