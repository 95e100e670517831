package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Forge's PacketDistributor: who a packet goes to, one player or every connected client.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    /** A distributor with its argument; {@code player} is null for every client. */
    public record PacketTarget(PacketDistributor<?> distributor, ServerPlayer player) {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, (ServerPlayer) input.get());
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, null);
    }
}
