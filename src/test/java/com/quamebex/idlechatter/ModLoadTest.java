/*
 * Checks that loading the mod on GameHost wires up its pieces and that the config file reaches the
 * ChatterConfig fields. The tests cover five things: picking a line from JSON handed straight to
 * DialogueRegistry.DATA, registering the network messages, the reload listeners and the shipped
 * dialogue, reading TOML with defaults in place of bad values, and the master enabled switch. Each
 * test writes its config into JUnit's temporary directory through Worlds, so the files are deleted
 * after the test.
 */
package com.quamebex.idlechatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueDataManager;
import com.quamebex.idlechatter.chatter.dialogue.DialogueRegistry;
import com.quamebex.idlechatter.chatter.network.DialogueSyncPacket;
import com.quamebex.idlechatter.chatter.network.SpeechTriggerPacket;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ModLoadTest {
    @TempDir
    Path dir;

    @Test
    void selectReturnsTheLinesOfAVillagerFile() {
        // The "random" list holds one plain string and one nested array, and the nested array
        // becomes a single entry of two pages.
        DialogueRegistry.DATA.setResourceFiles(Map.of(new ResourceLocation("test", "villager"), JsonParser.parseString(
                "{\"minecraft:villager\": {\"random\": [\"Hello.\", [\"One.\", \"Two.\"]]}}")));
        Villager villager = new Villager(EntityType.VILLAGER, new ServerLevel(1L));
        // Seed 7 makes the 20 draws repeatable, and with this seed they reach both entries.
        RandomSource random = RandomSource.create(7L);
        Set<List<String>> said = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            said.add(DialogueRegistry.select(villager, DialogueCondition.RANDOM, random).pages());
        }
        // Comparing sets of page lists requires both entry shapes to appear and nothing else.
        assertEquals(Set.of(List.of("Hello."), List.of("One.", "Two.")), said);
        // The file has no "rain" lines, so select returns null and does not fall back to another
        // condition.
        assertNull(DialogueRegistry.select(villager, DialogueCondition.RAIN, random));
    }

    @Test
    void loadingRegistersConfigMessagesSubscribersAndShippedDialogue() throws Exception {
        // The SURE config sets every chance to 1, so the greeting checked at the end must appear.
        GameHost host = Worlds.sure(dir);
        assertTrue(ChatterConfig.enabled);
        // The channel's name is idlechatter:speech, and both packet classes must be registered on
        // it.
        SimpleChannel channel = NetworkRegistry.CHANNELS.get(new ResourceLocation("idlechatter", "speech"));
        assertTrue(channel.isRegistered(SpeechTriggerPacket.class) && channel.isRegistered(DialogueSyncPacket.class));
        // The host was given no resource or data pack, so these lines can only come from dialogue
        // the mod carries itself.
        assertTrue(DialogueRegistry.canSpeak(EntityType.VILLAGER, DialogueCondition.BELL_RUNG));
        assertTrue(DialogueRegistry.canSpeak(EntityType.ZOMBIE, DialogueCondition.TARGET));

        // The client listener is registered on the mod bus and the server one on the game bus, so
        // each event is posted to its own bus.
        RegisterClientReloadListenersEvent client = new RegisterClientReloadListenersEvent();
        host.modBus.post(client);
        AddReloadListenerEvent server = new AddReloadListenerEvent();
        host.gameBus.post(server);
        assertEquals(1, client.listeners.size());
        assertEquals(List.of(DialogueDataManager.INSTANCE), server.listeners);

        // At (0, 64, 4) and facing the player, the villager greets on the first tick when notice
        // chance is 1.
        Villager villager = Worlds.villager(host, 0, 4);
        host.tick();
        assertEquals(DialogueCondition.NOTICE_PLAYER, Worlds.bubble(villager).condition());
    }

    @Test
    void configFileValuesReachTheFieldsAndBadOnesTakeTheirDefault() throws Exception {
        // Two values in this file are bad: maxDistance 1000.0 and the string "long". The other
        // keys are valid, and reactions chance is left out so it keeps its default of 0.7.
        Worlds.load(dir, """
                maxDistance = 1000.0
                [timing]
                baseDisplayTicks = "long"
                [idle]
                enabled = false
                [appearance]
                maxLinesPerBubble = 1
                seeThroughWalls = false
                """, List.of(), List.of());
        assertEquals(1, ChatterConfig.maxLines);
        assertFalse(ChatterConfig.idleEnabled);
        assertFalse(ChatterConfig.seeThroughWalls);
        // The out-of-range 1000.0 is rejected and the default 24.0 stays. Likewise the string
        // "long" leaves baseDisplayTicks at 50.
        assertEquals(24.0, ChatterConfig.maxDistance);
        assertEquals(50, ChatterConfig.baseDisplayTicks);
        assertEquals(0.7, ChatterConfig.reactionChance);
    }

    @Test
    void disabledSilencesEverything() throws Exception {
        // Reactions run at chance 1, so any silence here comes from enabled = false alone.
        GameHost host = Worlds.load(dir, "enabled = false\n[reactions]\nchance = 1.0\n", List.of(), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        host.tick();
        // A 2.0 damage event at chance 1 would otherwise start a HURT bubble.
        host.gameBus.post(new LivingDamageEvent(villager, 2.0F));
        Worlds.ticks(host, 100);
        assertNull(Worlds.bubble(villager));
    }
}
