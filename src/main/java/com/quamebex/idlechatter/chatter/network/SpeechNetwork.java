package com.quamebex.idlechatter.chatter.network;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.quamebex.idlechatter.IdleChatterMod;
import com.quamebex.idlechatter.chatter.DialogueCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Owns the speech channel (v2) and the network-aware send helpers. Every
 * speech message is a thin trigger; lookup and bubble creation happen on the
 * receiving client.
 *
 * Routing: per-entity triggers go to players tracking the entity; area
 * triggers broadcast near the event position.
 */
public final class SpeechNetwork {

    /** Broadcast radius for area-wide speech triggers. */
    public static final double AREA_RANGE = 48.0;

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Both sides must agree on this string; acceptMissingOr still lets a peer without the channel
     * connect.
     */
    private static final String PROTOCOL = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    new ResourceLocation(IdleChatterMod.MODID, "speech"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(NetworkRegistry.acceptMissingOr(PROTOCOL))
            .serverAcceptedVersions(NetworkRegistry.acceptMissingOr(PROTOCOL))
            .simpleChannel();

    private SpeechNetwork() {
    }

    public static void register() {
        // Ids 0 and 1 are the wire discriminators and must match on both sides; changing them
        // calls for a new PROTOCOL value.
        CHANNEL.messageBuilder(SpeechTriggerPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SpeechTriggerPacket::encode)
                .decoder(SpeechTriggerPacket::decode)
                .consumerMainThread(SpeechTriggerPacket::handle)
                .add();

        CHANNEL.messageBuilder(DialogueSyncPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DialogueSyncPacket::encode)
                .decoder(DialogueSyncPacket::decode)
                .consumerMainThread(DialogueSyncPacket::handle)
                .add();
    }

    /**
     * Streams the server's dialogue set to one player, <em>only</em> when their
     * client has the idlechatter channel. Files too large to send are skipped
     * rather than truncated.
     */
    public static void syncDialogue(ServerPlayer player, Map<ResourceLocation, JsonElement> files) {
        // acceptMissingOr admits clients without the channel, so they are skipped here.
        if (!CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
            return;
        }

        List<Map.Entry<ResourceLocation, JsonElement>> toSend = new ArrayList<>();
        for (var entry : files.entrySet()) {
            // This is the same cap that encode and decode use. It is checked here so that one
            // oversized file is dropped and the rest still go out.
            if (entry.getValue().toString().length() > DialogueSyncPacket.MAX_JSON_LENGTH) {
                LOGGER.warn("Dialogue file {} is too large to sync to clients; skipping", entry.getKey());
                continue;
            }
            toSend.add(entry);
        }

        PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
        if (toSend.isEmpty()) {
            // Still clear any stale client-side data from a previous session.
            CHANNEL.send(target, new DialogueSyncPacket(0, 0, null, null));
            return;
        }

        // total counts only the files kept after skipping, so the client flushes on the last file
        // actually sent. Chunks go out in index order, and the client relies on that to reset at 0
        // and flush at total - 1.
        for (int i = 0; i < toSend.size(); i++) {
            CHANNEL.send(target, new DialogueSyncPacket(i, toSend.size(),
                    toSend.get(i).getKey(), toSend.get(i).getValue().toString()));
        }
    }

    /** Triggers speech tied to a single entity, sent to players tracking it. */
    public static void sendSelf(Entity entity, DialogueCondition condition) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new SpeechTriggerPacket(condition, entity.m_19879_(), null));
    }

    /**
     * Triggers area speech at {@code pos}, possibly involving {@code subject}.
     * Broadcast to players near the position.
     */
    public static void sendArea(ServerLevel level, DialogueCondition condition, @Nullable Entity subject, BlockPos pos) {
        // The +0.5 centres the point in the block: pos (10, 64, -3) becomes (10.5, 64.5, -2.5),
        // with AREA_RANGE 48 around it.
        PacketDistributor.TargetPoint point = new PacketDistributor.TargetPoint(
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                AREA_RANGE, level.m_46472_());
        // A null subject goes out as -1, the "no subject" value.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> point),
                new SpeechTriggerPacket(condition, subject == null ? -1 : subject.m_19879_(), pos));
    }
}
