package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Stand-in for Forge's IModFileInfo: the metadata of a mod file.
 */
public interface IModFileInfo {
    IModFile getFile();
}
