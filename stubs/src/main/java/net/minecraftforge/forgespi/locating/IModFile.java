package net.minecraftforge.forgespi.locating;

import net.minecraftforge.forgespi.language.ModFileScanData;

/**
 * Stand-in for Forge's IModFile: a mod jar and what scanning it found.
 */
public interface IModFile {
    ModFileScanData getScanResult();
}
