package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Stand-in for Forge's ModList: the mods the host has loaded, each with the scan data of its file.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Loads a mod whose file holds the classes in {@code scanData}, as the loader does at start-up. */
    public void addMod(String modId, ModFileScanData scanData) {
        IModFile file = () -> scanData;
        IModFileInfo fileInfo = () -> file;
        mods.add(new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public IModFileInfo getOwningFile() {
                return fileInfo;
            }
        });
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
