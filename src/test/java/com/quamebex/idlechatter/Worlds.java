package com.quamebex.idlechatter;

import com.quamebex.idlechatter.chatter.client.SpeechBubble;
import com.quamebex.idlechatter.chatter.client.SpeechManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

import standin.GameHost;

/** Worlds for the tests: the mod loaded on the stand-in host, the player at (0, 64, 0) looking along +z. */
public final class Worlds {
    private Worlds() {}

    /**
     * The config file is written before the host is built, so loading reads these values.
     */
    public static GameHost load(Path dir, String toml, List<Path> resourcePacks, List<Path> dataPacks) throws Exception {
        write(dir.resolve("config/idlechatter-client.toml"), toml);
        GameHost host = new GameHost(IdleChatterMod.class, dir.resolve("config"), resourcePacks, dataPacks);
        // Raising the player to 64 puts them on the same level as mobs spawned at y 64.
        host.serverPlayer.y = 64;
        return host;
    }

    /** Every chance 1, so that what may happen does. */
    public static final String SURE = "[idle]\nchancePerScan = 1.0\nnoticeChance = 1.0\n[reactions]\nchance = 1.0\n";

    public static GameHost sure(Path dir) throws Exception {
        return load(dir, SURE, List.of(), List.of());
    }

    public static Path write(Path file, String text) throws IOException {
        // Creating the parent folders first lets this write into a fresh temp folder; folders that
        // already exist are left as they are.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** A villager at (x, 64, z) facing the player. */
    public static Villager villager(GameHost host, double x, double z) {
        Villager villager = host.spawn(Villager::new, EntityType.VILLAGER, x, 64, z, true);
        // The server and client copies are separate objects, so both are turned; turning only one
        // would leave the other facing away.
        villager.yRot = 180;
        host.client(villager).yRot = 180;
        return villager;
    }

    public static void ticks(GameHost host, int count) {
        for (int i = 0; i < count; i++) {
            host.tick();
        }
    }

    /** The client bubble over a server mob's copy, or null. */
    public static SpeechBubble bubble(Object mob) {
        // This takes either the server or the client copy, because the lookup uses the same key
        // for both.
        return SpeechManager.get().bubbleFor(((net.minecraft.world.entity.Entity) mob).m_19879_());
    }

    /** The text of a bubble's first page. */
    public static String text(SpeechBubble bubble) {
        return bubble.pageAt(0).lines().stream().map(FormattedCharSequence::plain).collect(Collectors.joining(" "));
    }
}
