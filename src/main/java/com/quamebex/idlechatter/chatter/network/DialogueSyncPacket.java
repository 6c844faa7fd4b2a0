package com.quamebex.idlechatter.chatter.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.quamebex.idlechatter.chatter.dialogue.DialogueRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Streams the <em>server's</em> loaded dialogue JSONs to a single player.
 * Unlike {@link SpeechTriggerPacket} this is chunked: each packet carries at
 * most one dialogue file.
 *
 * The client accumulates chunks and swaps them into {@link DialogueRegistry}
 * at once when the final chunk arrives.
 */
public record DialogueSyncPacket(int index, int total, @Nullable ResourceLocation id, @Nullable String json) {

    /** Hard ceiling for one file. */
    public static final int MAX_JSON_LENGTH = 200_000;

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Client-side accumulation buffer, flushed on the last chunk. */
    private static final Map<ResourceLocation, JsonElement> STAGING = new HashMap<>();

    public static void encode(DialogueSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.index);
        buf.m_130130_(packet.total);
        // A total of 0 or less marks an empty set: id and json are neither written nor read, so
        // this test and the one in decode must stay in step.
        if (packet.total > 0) {
            buf.m_130085_(packet.id);
            buf.m_130072_(packet.json, MAX_JSON_LENGTH);
        }
    }

    public static DialogueSyncPacket decode(FriendlyByteBuf buf) {
        int index = buf.m_130242_();
        int total = buf.m_130242_();
        if (total <= 0) {
            return new DialogueSyncPacket(index, 0, null, null);
        }
        return new DialogueSyncPacket(index, total, buf.m_130281_(), buf.m_130136_(MAX_JSON_LENGTH));
    }

    /**
     * STAGING is used only here, and SpeechNetwork registers this handler to run on the main
     * thread.
     */
    public static void handle(DialogueSyncPacket packet, Supplier<NetworkEvent.Context> supplier) {
        // Index 0 opens a new sync, so leftovers from a sync that never reached its last chunk are
        // dropped.
        if (packet.index == 0) {
            STAGING.clear();
        }
        if (packet.total > 0 && packet.id != null && packet.json != null) {
            try {
                STAGING.put(packet.id, JsonParser.parseString(packet.json));
            } catch (JsonParseException e) {
                // One malformed file shouldn't disable dialogue entirely —
                // log and skip that file.
                LOGGER.warn("Ignoring malformed dialogue file {} from server: {}", packet.id, e.getMessage());
            }
        }
        // The flush happens on the last index; with total 3 that is index 2. An empty sync has
        // total 0, so index 0 >= -1 holds and the registry is emptied.
        if (packet.index >= packet.total - 1) {
            // Copied because STAGING is cleared on the next line.
            DialogueRegistry.DATA.setDataFiles(new HashMap<>(STAGING));
            STAGING.clear();
        }
    }
}
