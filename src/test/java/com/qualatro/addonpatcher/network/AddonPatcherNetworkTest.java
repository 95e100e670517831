/*
 * Checks the patcher's network channel on a GameHost, reading client state right after each send.
 * The channel is cursedfate_addon_patcher:main, with TechniqueEntryPacket at index 0 and
 * StableTechniquePacket at index 1. A TechniqueEntry must arrive with its base, null slots and
 * null mod id unchanged. A stable technique can be set and then cleared by sending null. While
 * FMLEnvironment.dist is DEDICATED_SERVER, neither packet changes client state.
 */
package com.qualatro.addonpatcher.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.ClientStableTechnique;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.GameHost;
import com.qualatro.addonpatcher.TechniqueEntry;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddonPatcherNetworkTest {
    static GameHost host;
    static ServerPlayer player;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = GameHost.start(gameDir);
        player = host.join("Ann", "Vessel");
    }

    @Test
    void modStartRegistersBothPacketsAndTheyArriveIntact() {
        assertEquals(new ResourceLocation("cursedfate_addon_patcher", "main"), AddonPatcherNetwork.CHANNEL.name());
        assertEquals(TechniqueEntryPacket.class, AddonPatcherNetwork.CHANNEL.messageType(0));
        assertEquals(StableTechniquePacket.class, AddonPatcherNetwork.CHANNEL.messageType(1));

        // Slots 1 to 4 stay null, and slot 5 uses the shorter constructor with cost 7.5, so
        // encoding must carry nulls and a fractional cost.
        AbilitySlotData[] slots = new AbilitySlotData[6];
        slots[0] = new AbilitySlotData(113, "Cut", 5, List.of("Cuts deep", "Costs 5"));
        slots[5] = new AbilitySlotData(118, "Burst", 7.5);
        AddonPatcherNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new TechniqueEntryPacket(new TechniqueEntry("Foo", 125, slots, null)));
        TechniqueEntry received = ClientTechniqueRegistry.get("Foo");
        assertEquals(125, received.virtualIdBase());
        assertNull(received.addonModId());
        // Arrays.asList gives element-wise equality, which two arrays compared directly lack.
        assertEquals(Arrays.asList(slots), Arrays.asList(received.slots()));

        AddonPatcherNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StableTechniquePacket("Vessel"));
        assertEquals("Vessel", ClientStableTechnique.get());
        AddonPatcherNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StableTechniquePacket(null));
        assertNull(ClientStableTechnique.get());
    }

    @Test
    void packetsChangeClientStateOnlyOnTheClientDist() {
        // The reset makes the null check below reflect only the packets sent under the server
        // dist.
        ClientStableTechnique.reset();
        // dist is a shared static, so finally restores CLIENT for the other tests even if a send
        // throws.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        try {
            AddonPatcherNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StableTechniquePacket("Shrine"));
            AddonPatcherNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                    new TechniqueEntryPacket(new TechniqueEntry("Bar", 131, new AbilitySlotData[6], "addon")));
        } finally {
            FMLEnvironment.dist = Dist.CLIENT;
        }
        assertNull(ClientStableTechnique.get());
        assertNull(ClientTechniqueRegistry.get("Bar"));
    }
}
