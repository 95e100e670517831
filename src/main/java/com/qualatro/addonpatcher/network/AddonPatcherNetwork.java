/*
 * Creates the mod's one Forge network channel and binds both server-to-client packet types to it
 * with their encode, decode and handle functions. register must run on both sides before any
 * packet is sent.
 */
package com.qualatro.addonpatcher.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AddonPatcherNetwork {

    /**
     * Both acceptors below require an exact match with this string, so builds with different
     * values refuse each other's channel.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cursedfate_addon_patcher", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    private AddonPatcherNetwork() {}

    public static void register() {
        // Ids 0 and 1 tag each message so the receiver can pick its decoder, and they must match
        // on client and server.
        CHANNEL.registerMessage(0, TechniqueEntryPacket.class,
                TechniqueEntryPacket::encode,
                TechniqueEntryPacket::decode,
                TechniqueEntryPacket::handle);
        CHANNEL.registerMessage(1, StableTechniquePacket.class,
                StableTechniquePacket::encode,
                StableTechniquePacket::decode,
                StableTechniquePacket::handle);
    }
}
