package com.qualatro.addonpatcher;

import com.qualatro.addonpatcher.network.AddonPatcherNetwork;

import net.minecraftforge.fml.common.Mod;

/**
 * Mod entry point; registers the addon patcher's network channel.
 */
@Mod("cursedfate_addon_patcher")
public class AddonPatcherAddon {

    public static final String MOD_ID = "cursedfate_addon_patcher";

    public AddonPatcherAddon() {
        // The channel is registered once, when the mod instance is constructed.
        AddonPatcherNetwork.register();
    }
}
