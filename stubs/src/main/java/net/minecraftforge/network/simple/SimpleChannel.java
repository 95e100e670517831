package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stand-in for Forge's SimpleChannel. The game here is a client with its integrated server, so a packet sent to
 * every client, or to the player this client plays as, is written to bytes under its discriminator, read back and
 * handed to its handler as this client receives it; a packet for another player's client leaves the game.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Supplier<String> networkProtocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions) {
        this.name = name;
        this.networkProtocolVersion = networkProtocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, type, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public ResourceLocation name() {
        return name;
    }

    /** The message class registered under {@code index}, or null. */
    public Class<?> messageType(int index) {
        Message<?> message = byIndex.get(index);
        return message == null ? null : message.type();
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> outgoing = (Message<M>) byType.get(message.getClass());
        if (outgoing == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(outgoing.index());
        outgoing.encoder().accept(message, buf);

        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        boolean reachesClient = client != null
                && (target.player() == null || target.player().m_20148_().equals(client.m_20148_()));
        if (reachesClient && clientAcceptedVersions.test(networkProtocolVersion.get())) {
            receive(byIndex.get(buf.m_130242_()), buf);
        }
    }

    private <M> void receive(Message<M> incoming, FriendlyByteBuf buf) {
        M decoded = incoming.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        incoming.handler().accept(decoded, () -> context);
    }
}
