package com.quamebex.idlechatter.chatter.network;

import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.client.SpeechManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Tells one client to speak a condition. Carries no text — dialogue resolves and
 * the bubble spawns client-side, so this stays a few bytes on the wire.
 *
 * Fields:
 * <ul>
 *   <li>{@code condition} — the dialogue key (encoded by network id).</li>
 *   <li>{@code subjectId} — the entity involved, resolved through the
 *       receiving client's level; {@code -1} for entity-less lines.</li>
 *   <li>{@code pos} — block position for area-driven context; {@code null} when
 *       the packet was routed to one entity's tracking range.</li>
 * </ul>
 */
public record SpeechTriggerPacket(@Nullable DialogueCondition condition, int subjectId, @Nullable BlockPos pos) {

    public static void encode(SpeechTriggerPacket packet, FriendlyByteBuf buf) {
        // A missing condition is written as -1. A network id must fit in one byte or it wraps, and
        // handle drops a packet whose decoded condition is null.
        buf.writeByte(packet.condition == null ? -1 : packet.condition.networkId());
        buf.m_130130_(packet.subjectId + 1); // shift so "no subject" (-1) encodes as 0
        // The flag comes before the position so decode knows whether to read one.
        buf.writeBoolean(packet.pos != null);
        if (packet.pos != null) {
            buf.m_130064_(packet.pos);
        }
    }

    /**
     * Reads happen in exactly the order encode writes them, so any change must touch both methods.
     */
    public static SpeechTriggerPacket decode(FriendlyByteBuf buf) {
        DialogueCondition condition = DialogueCondition.byNetworkId(buf.readByte());
        int subjectId = buf.m_130242_() - 1;
        BlockPos pos = buf.readBoolean() ? buf.m_130135_() : null;
        return new SpeechTriggerPacket(condition, subjectId, pos);
    }

    public static void handle(SpeechTriggerPacket packet, Supplier<NetworkEvent.Context> supplier) {
        if (packet.condition == null) {
            return; // unknown condition id — ignore instead of crashing
        }
        // The nested lambda references SpeechManager only when running on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpeechManager.get().onServerTrigger(packet.condition, packet.subjectId, packet.pos));
    }
}
