/*
 * Checks when SpeechManager starts, keeps and drops bubbles on the client. It covers which
 * conditions AmbientContext reads from the world, idle scans limited by per-mob and global delays,
 * visibility and the bubble cap, greetings with a cooldown, reactions to player actions, bubble
 * lifetime, and eviction at the cap. Most tests load a fresh GameHost with config written through
 * Worlds, tick it, and read bubbles through Worlds.bubble. SPEECH holds the static
 * SpeechManager.get() result, and bubbles from an earlier host are cleared once another world
 * ticks.
 */
package com.quamebex.idlechatter.chatter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamebex.idlechatter.Worlds;
import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ChatterTest {
    /**
     * An entity type outside the minecraft namespace, used wherever a mob from another mod is
     * needed.
     */
    private static final EntityType<Mob> IMP = EntityType.register("othermod:imp", 0.6F, 1.0F);

    @TempDir
    Path dir;

    private static final SpeechManager SPEECH = SpeechManager.get();

    /** The ticks, from 1, at which a bubble of the condition starts over one of the mobs. */
    private static List<Integer> starts(GameHost host, int ticks, DialogueCondition condition, LivingEntity... mobs) {
        // A bubble counts as started on the tick its age reads 0, and a null condition accepts any
        // bubble. For example, a bubble created during tick 5 adds 5 once and is not counted again
        // as it ages.
        List<Integer> starts = new ArrayList<>();
        for (int tick = 1; tick <= ticks; tick++) {
            host.tick();
            for (LivingEntity mob : mobs) {
                SpeechBubble bubble = Worlds.bubble(mob);
                if (bubble != null && bubble.age() == 0 && (condition == null || bubble.condition() == condition)) {
                    starts.add(tick);
                }
            }
        }
        return starts;
    }

    @Test
    void mobsChatterOnlyAboutWhatHolds() throws Exception {
        // The pack gives the cow lines only for rain and night.
        Path pack = dir.resolve("pack");
        Worlds.write(pack.resolve("assets/test/dialogue/cow.json"),
                "{\"minecraft:cow\": {\"rain\": [\"Wet grass.\"], \"night\": [\"Dark pasture.\"]}}");
        GameHost host = Worlds.load(dir, Worlds.SURE, List.of(pack), List.of());
        Cow cow = host.spawn(Cow::new, EntityType.COW, 0, 64, 4, true);
        // At day time 1000 without rain neither condition holds, so 100 ticks with every chance at
        // 1 still produce no bubble.
        host.server.dayTime = 1000;
        assertEquals(List.of(), starts(host, 100, null, cow));
        // Rain makes the cow's one matching line available, and 40 ticks at chance 1 are enough
        // for it to be said.
        host.server.raining = true;
        Worlds.ticks(host, 40);
        assertEquals("Wet grass.", Worlds.text(Worlds.bubble(cow)));
    }

    @Test
    void ambientConditionsComeFromTheWorld() throws Exception {
        GameHost host = Worlds.load(dir, "", List.of(), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        LivingEntity speaker = host.client(villager);
        host.server.raining = true;
        // Day time 14000 makes NIGHT hold and DAY fail.
        host.server.dayTime = 14000;
        // AmbientContext reads the client copy, so the test ticks once for the client to see the
        // server's weather and time.
        host.tick();
        assertTrue(AmbientContext.test(DialogueCondition.RAIN, speaker, host.player));
        assertTrue(AmbientContext.test(DialogueCondition.NIGHT, speaker, host.player));
        assertFalse(AmbientContext.test(DialogueCondition.DAY, speaker, host.player));
        assertFalse(AmbientContext.test(DialogueCondition.DARK, speaker, host.player));
        // Thunder replaces RAIN: RAIN no longer holds once THUNDER does.
        host.server.thundering = true;
        host.tick();
        assertFalse(AmbientContext.test(DialogueCondition.RAIN, speaker, host.player));
        assertTrue(AmbientContext.test(DialogueCondition.THUNDER, speaker, host.player));
        // A biome with snow precipitation turns the weather into SNOW, and THUNDER stops holding.
        host.server.biome = new Biome(Biome.Precipitation.SNOW);
        host.tick();
        assertTrue(AmbientContext.test(DialogueCondition.SNOW, speaker, host.player));
        assertFalse(AmbientContext.test(DialogueCondition.THUNDER, speaker, host.player));
        // Stone six blocks above the villager blocks SNOW and makes DARK hold. It is checked
        // without a further tick.
        host.server.setBlock(new BlockPos(0, 70, 4), Blocks.STONE.defaultBlockState()); // a roof
        assertFalse(AmbientContext.test(DialogueCondition.SNOW, speaker, host.player));
        assertTrue(AmbientContext.test(DialogueCondition.DARK, speaker, host.player));
        // Block light 7 at the position above m_20183_() is enough to clear DARK.
        host.server.blockLight.put(speaker.m_20183_().above(), 7);
        assertFalse(AmbientContext.test(DialogueCondition.DARK, speaker, host.player));

        assertFalse(AmbientContext.test(DialogueCondition.SEES_MODDED_MOB, speaker, host.player));
        // An othermod:imp and a minecraft zombie stand in front of the villager, and the condition
        // holds after one tick.
        host.spawn(Mob::new, IMP, 3, 64, 8, true);
        host.spawn(Mob::new, EntityType.ZOMBIE, -3, 64, 8, true);
        host.tick();
        assertTrue(AmbientContext.test(DialogueCondition.SEES_MODDED_MOB, speaker, host.player));

        // A stick does not count for PLAYER_WEAPON, while a bow does.
        host.serverPlayer.mainHand = new ItemStack(Items.STICK);
        host.tick();
        assertFalse(AmbientContext.test(DialogueCondition.PLAYER_WEAPON, speaker, host.player));
        host.serverPlayer.mainHand = new ItemStack(Items.BOW);
        host.serverPlayer.crouching = true;
        host.tick();
        assertTrue(AmbientContext.test(DialogueCondition.PLAYER_WEAPON, speaker, host.player));
        assertTrue(AmbientContext.test(DialogueCondition.PLAYER_SNEAKING, speaker, host.player));
        host.serverPlayer.mainHand = new ItemStack(Items.IRON_HOE);
        host.tick();
        assertTrue(AmbientContext.test(DialogueCondition.PLAYER_HOE, speaker, host.player));
        // The stone at (0, 65, 2) blocks the line between the two, and both player conditions stop
        // holding.
        host.server.setBlock(new BlockPos(0, 65, 2), Blocks.STONE.defaultBlockState()); // a wall between their eyes
        assertFalse(AmbientContext.test(DialogueCondition.PLAYER_HOE, speaker, host.player));
        assertFalse(AmbientContext.test(DialogueCondition.PLAYER_SNEAKING, speaker, host.player));
    }

    @Test
    void perMobAndGlobalGapsSpaceTheLines() throws Exception {
        GameHost host = Worlds.sure(dir);
        // A zero global gap leaves only the per-mob gap. In 450 ticks the villager starts exactly
        // two bubbles, spaced at least idleMinDelayTicks apart.
        ChatterConfig.globalMinDelayTicks = 0;
        Villager villager = Worlds.villager(host, 0, 4);
        List<Integer> starts = starts(host, 450, null, villager);
        assertEquals(2, starts.size(), starts.toString());
        assertTrue(starts.get(1) - starts.get(0) >= ChatterConfig.idleMinDelayTicks);

        host = Worlds.sure(dir);
        // With a 200-tick global gap, two villagers together start only two bubbles in 250 ticks,
        // at least 200 apart, so the gap spans mobs.
        ChatterConfig.globalMinDelayTicks = 200;
        starts = starts(host, 250, null, Worlds.villager(host, 1, 4), Worlds.villager(host, -1, 4));
        assertEquals(2, starts.size(), starts.toString());
        assertTrue(starts.get(1) - starts.get(0) >= 200);
    }

    @Test
    void idleChatterKeepsToVisibleMobsAndTheBubbleCap() throws Exception {
        GameHost host = Worlds.sure(dir);
        // Notice chance 0 leaves only idle chatter. The villager at z -4 is behind a player who
        // looks along +z, so it stays silent until idleOnlyWhenVisible is turned off.
        ChatterConfig.noticeChance = 0.0;
        Villager behind = Worlds.villager(host, 0, -4);
        assertEquals(List.of(), starts(host, 100, null, behind));
        ChatterConfig.idleOnlyWhenVisible = false;
        assertEquals(1, starts(host, 40, null, behind).size());

        host = Worlds.sure(dir);
        ChatterConfig.globalMinDelayTicks = 0;
        // With a cap of 1, the two villagers never show bubbles on the same tick.
        ChatterConfig.maxBubbles = 1;
        Villager first = Worlds.villager(host, 1, 4);
        Villager second = Worlds.villager(host, -1, 4);
        for (int tick = 0; tick < 200; tick++) {
            host.tick();
            assertFalse(Worlds.bubble(first) != null && Worlds.bubble(second) != null);
        }
    }

    @Test
    void aMobInFrontGreetsOncePerCooldown() throws Exception {
        // Idle chance 0 leaves greetings only, with a 300-tick cooldown.
        GameHost host = Worlds.load(dir, "[idle]\nchancePerScan = 0.0\nnoticeChance = 1.0\nnoticeCooldownTicks = 300\n", List.of(), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        Villager turned = Worlds.villager(host, 2, 4);
        // yRot 0 turns this villager toward +z, away from the player, so it never greets.
        turned.yRot = 0;
        List<Integer> greetings = starts(host, 340, DialogueCondition.NOTICE_PLAYER, villager, turned);
        // Over 340 ticks only the facing villager greets, twice, with the cooldown between the
        // two.
        assertEquals(2, greetings.size(), greetings.toString());
        assertEquals("Hello there, traveller.", Worlds.text(Worlds.bubble(villager)));
        assertTrue(greetings.get(1) - greetings.get(0) >= 300);
        assertNull(Worlds.bubble(turned));
    }

    @Test
    void fireworksAndTakingOffMakeOneMobReact() throws Exception {
        // Idle chatter is off and reactions run at chance 1, so only reactions can start bubbles.
        GameHost host = Worlds.load(dir, "[idle]\nenabled = false\n[reactions]\nchance = 1.0\n", List.of(), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        // At (5, 64, 30) this villager stays silent, and exactly one mob reacts.
        Worlds.villager(host, 5, 30); // out of the event radius
        host.serverPlayer.mainHand = new ItemStack(Items.f_42688_);
        host.tick();
        // The player right-clicks while holding the item f_42688_ in the main hand.
        host.gameBus.post(new PlayerInteractEvent.RightClickItem(host.player, InteractionHand.MAIN_HAND));
        assertEquals("Ooh, fireworks!", Worlds.text(Worlds.bubble(villager)));
        assertEquals(1, host.client.entities.keySet().stream().filter(id -> SPEECH.bubbleFor(id) != null).count());

        // After 150 ticks the field f_35935_ of m_150110_() is set, and the state then lasts for
        // 300 ticks.
        Worlds.ticks(host, 150);
        host.serverPlayer.m_150110_().f_35935_ = true;
        // The held state yields one PLAYER_FLYING start over 300 ticks, not one per tick.
        assertEquals(1, starts(host, 300, DialogueCondition.PLAYER_FLYING, villager).size());
    }

    @Test
    void bubblesLiveUntilDoneGoneDisabledOrLoggedOut() throws Exception {
        GameHost host = Worlds.sure(dir);
        Villager villager = Worlds.villager(host, 0, 4);
        host.tick();
        SpeechBubble greeting = Worlds.bubble(villager);
        assertEquals(DialogueCondition.NOTICE_PLAYER, greeting.condition());
        // A RANDOM trigger flagged true fails while the greeting is up, yet the HURT from the
        // server replaces it.
        assertFalse(SPEECH.trigger(host.client(villager), DialogueCondition.RANDOM, true));
        SPEECH.onServerTrigger(DialogueCondition.HURT, villager.m_19879_(), null);
        SpeechBubble hurt = Worlds.bubble(villager);
        assertEquals(DialogueCondition.HURT, hurt.condition());

        // While paused, ticks do not age the bubble.
        host.minecraft.paused = true;
        Worlds.ticks(host, 10);
        assertEquals(0, hurt.age());
        host.minecraft.paused = false;
        // The same bubble object stays in place until isFinished, and it is removed on the
        // following tick.
        while (!hurt.isFinished()) {
            assertTrue(Worlds.bubble(villager) == hurt);
            host.tick();
        }
        host.tick();
        assertNull(Worlds.bubble(villager));

        Villager other = Worlds.villager(host, 2, 4);
        SPEECH.onServerTrigger(DialogueCondition.HURT, other.m_19879_(), null);
        // Removing the mob drops its bubble on the next tick.
        host.remove(other);
        host.tick();
        assertNull(Worlds.bubble(other));

        SPEECH.onServerTrigger(DialogueCondition.WOKEN, villager.m_19879_(), null);
        // Turning enabled off clears an existing bubble on the next tick.
        ChatterConfig.enabled = false;
        host.tick();
        assertNull(Worlds.bubble(villager));

        ChatterConfig.enabled = true;
        SPEECH.onServerTrigger(DialogueCondition.WOKEN, villager.m_19879_(), null);
        // Logging out clears the bubble without a tick.
        host.logout();
        assertNull(Worlds.bubble(villager));

        host = Worlds.sure(dir.resolve("b"));
        villager = Worlds.villager(host, 0, 4);
        host.tick();
        assertNotNull(Worlds.bubble(villager));
        // Ticking a second host's world clears the first world's bubble from the shared manager.
        Worlds.sure(dir.resolve("c")).tick(); // another world
        assertNull(Worlds.bubble(villager));
    }

    @Test
    void atTheCapAReactionEvictsTheOldestIdleBubbleOnly() throws Exception {
        // The cap is two bubbles and idle chatter is off, so only direct triggers start bubbles.
        GameHost host = Worlds.load(dir, "[idle]\nenabled = false\n[appearance]\nmaxSimultaneousBubbles = 2\n", List.of(), List.of());
        ChatterConfig.globalMinDelayTicks = 0;
        Villager older = Worlds.villager(host, 1, 4);
        Villager newer = Worlds.villager(host, -1, 4);
        Villager hurt = Worlds.villager(host, 0, 6);
        // The tick between the two triggers makes "older" strictly the earlier bubble.
        host.tick();
        assertTrue(SPEECH.trigger(host.client(older), DialogueCondition.RANDOM, true));
        host.tick();
        assertTrue(SPEECH.trigger(host.client(newer), DialogueCondition.RANDOM, true));
        // At the cap a RANDOM trigger fails, while a HURT trigger evicts the older RANDOM bubble
        // and keeps the newer one.
        assertFalse(SPEECH.trigger(host.client(hurt), DialogueCondition.RANDOM, true));
        assertTrue(SPEECH.trigger(host.client(hurt), DialogueCondition.HURT, false));
        assertNull(Worlds.bubble(older));
        assertNotNull(Worlds.bubble(newer));

        // With one HURT bubble and one IN_BOAT bubble up, a HURT trigger evicts neither and fails,
        // even though IN_BOAT was started with true.
        SPEECH.clear();
        assertTrue(SPEECH.trigger(host.client(older), DialogueCondition.HURT, false));
        assertTrue(SPEECH.trigger(host.client(newer), DialogueCondition.IN_BOAT, true));
        assertFalse(SPEECH.trigger(host.client(hurt), DialogueCondition.HURT, false));
    }
}
