/*
 * Sends the player's stable technique name, or its absence, from server to client and stores it
 * through ClientStableTechnique on the client's main thread. Absence travels as an empty string,
 * so null and "" arrive the same way.
 */
package com.qualatro.addonpatcher.network;

import com.qualatro.addonpatcher.ClientStableTechnique;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet bringing the player's stable technique (or clearing it).
 */
public class StableTechniquePacket {

    private final String technique;

    public StableTechniquePacket(String technique) {
        // Null becomes "" so encode always has a string to write, and handle maps "" back to null
        // to clear the technique.
        this.technique = technique == null ? "" : technique;
    }

    public static void encode(StableTechniquePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.technique);
    }

    public static StableTechniquePacket decode(FriendlyByteBuf buf) {
        return new StableTechniquePacket(buf.m_130277_());
    }

    public static void handle(StableTechniquePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the update off the network thread, and unsafeRunWhenOn runs it only on
        // the client distribution.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientStableTechnique.set(msg.technique.isEmpty() ? null : msg.technique)));
        ctx.setPacketHandled(true);
    }
}
