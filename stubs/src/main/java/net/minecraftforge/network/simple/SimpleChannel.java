// Stand-in for Forge 47's SimpleChannel: only what Idle Chatter calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Sending encodes the message into a buffer and, on the receiving client, decodes it
 * and hands it to its consumer: one client joins the stand-in host's integrated server.
 */
public class SimpleChannel {
    private record Message<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public boolean isRegistered(Class<?> type) {
        return messages.values().stream().anyMatch(message -> message.type == type);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        // The direction is ignored, so a message is handled whichever way it goes; Forge drops one
        // that arrives on the wrong side.
        return new MessageBuilder<>(this, type, index);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.channels.contains(name);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        int index = messages.entrySet().stream().filter(entry -> entry.getValue().type == message.getClass())
                .mapToInt(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()));
        for (ServerPlayer player : target.players().get()) {
            if (!isRemotePresent(player.f_8906_.f_9742_)) {
                continue;
            }
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeByte(index);
            encode(index, message, buf);
            // Decoded and handled at once on the calling thread, with no connection in between,
            // where Forge sends a packet and handles it later on the receiver.
            receive(buf);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void encode(int index, Object message, FriendlyByteBuf buf) {
        ((Message<M>) messages.get(index)).encoder.accept((M) message, buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf) {
        Message<M> message = (Message<M>) messages.get((int) buf.readByte());
        M decoded = message.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        // The consumer runs directly with an empty context; Forge's consumerMainThread queues it
        // on the main thread and marks the packet handled.
        message.consumer.accept(decoded, () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index) {
            this.channel = channel;
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.messages.put(index, new Message<>(type, encoder, decoder, consumer));
        }
    }
}
