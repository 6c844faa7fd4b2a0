/*
 * Checks that game events posted on the server near a village end as a speech bubble on one
 * watched villager or mob, whose DialogueCondition matches the event, and that events which should
 * not count show nothing. Before each test a world is loaded with a config whose [idle] section
 * has enabled = false and whose [reactions] chance is 1.0. A village box is added around the
 * origin and two villagers are spawned. Events go through host.gameBus and are read back by
 * spoken, which also clears the bubbles. The reacts helper calls the client SpeechManager directly
 * to test its cooldowns and chance. The last tests cover packet coding and the server's per-player
 * throttle.
 */
package com.quamebex.idlechatter.chatter.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamebex.idlechatter.Worlds;
import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.client.SpeechBubble;
import com.quamebex.idlechatter.chatter.client.SpeechManager;
import com.quamebex.idlechatter.chatter.network.SpeechTriggerPacket;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ReactionTest {
    /**
     * One SpeechManager is shared by every test, and its bubbles outlive a single call. For that
     * reason spoken clears it after reading, and clientCooldownsAndChanceDependOnTheEvent clears
     * it by hand before the death check.
     */
    private static final SpeechManager SPEECH = SpeechManager.get();
    /**
     * Every block-based event in these tests happens at SPOT, which lies inside the village box
     * added in village().
     */
    private static final BlockPos SPOT = new BlockPos(0, 64, 3);

    @TempDir
    Path dir;

    private GameHost host;
    private Villager first;
    private Villager second;
    /**
     * A damage source carrying the server player, given to both LivingDeathEvents so that the
     * deaths are credited to the player.
     */
    private DamageSource byPlayer;

    @BeforeEach
    void village() throws Exception {
        // The config turns idle chatter off and sets the reaction chance to 1.0, so a missing
        // bubble here is not a failed roll.
        host = Worlds.load(dir, "[idle]\nenabled = false\n[reactions]\nchance = 1.0\n", List.of(), List.of());
        // The village box spans -32 to 32 on x and z and 0 to 128 in height;
        // doorsChestsAndBedsCountOnlyWhenTheyShould clears it to test events outside a village.
        host.server.villages.add(new AABB(-32, 0, -32, 32, 128, 32));
        first = Worlds.villager(host, 1, 4);
        second = Worlds.villager(host, -1, 4);
        byPlayer = new DamageSource(host.serverPlayer);
        host.tick();
    }

    /** Posts the event on the server and tells which condition the only bubble over the mobs shows; then clears. */
    private DialogueCondition spoken(Event event, Mob... mobs) {
        host.gameBus.post(event);
        DialogueCondition spoken = null;
        int count = 0;
        // With no mobs given, only the two villagers are watched; tests pass the mob itself when
        // another entity is expected to speak, as for the zombie.
        for (Mob mob : mobs.length == 0 ? new Mob[] {first, second} : mobs) {
            SpeechBubble bubble = Worlds.bubble(mob);
            if (bubble != null) {
                spoken = bubble.condition();
                count++;
            }
        }
        // With no bubble this holds trivially; otherwise exactly one watched mob may speak, so two
        // villagers answering one event fails the test.
        assertEquals(spoken == null ? 0 : 1, count);
        // Clearing here keeps a bubble from one assertion from being read by the next.
        SPEECH.clear();
        return spoken;
    }

    /**
     * Places the block's default state at SPOT and returns, without posting it, a main-hand right
     * click on SPOT by the server player; the caller hands it to spoken.
     */
    private PlayerInteractEvent.RightClickBlock use(Block block) {
        host.server.setBlock(SPOT, block.defaultBlockState());
        return new PlayerInteractEvent.RightClickBlock(host.serverPlayer, InteractionHand.MAIN_HAND, SPOT);
    }

    @Test
    void aMobReactsToWhatHappensToIt() {
        Mob zombie = host.spawn(Mob::new, EntityType.ZOMBIE, 2, 64, 6, true);
        Boat boat = host.spawn(Boat::new, EntityType.BOAT, 1, 64, 4, true);
        AbstractMinecart cart = host.spawn(AbstractMinecart::new, EntityType.MINECART, -1, 64, 4, true);
        host.tick();
        // Each of these reactions shows on the affected mob itself: the damaged villager, the
        // zombie that takes the player as its target, and each rider.
        assertEquals(DialogueCondition.HURT, spoken(new LivingDamageEvent(first, 2.0F), first));
        assertEquals(DialogueCondition.TARGET, spoken(new LivingChangeTargetEvent(zombie, host.serverPlayer), zombie));
        assertEquals(DialogueCondition.IN_BOAT, spoken(new EntityMountEvent(first, boat, true), first));
        assertEquals(DialogueCondition.IN_MINECART, spoken(new EntityMountEvent(second, cart, true), second));
        // With false in place of true, the same cart event gives no bubble.
        assertNull(spoken(new EntityMountEvent(second, cart, false), second));

        // Posted without spoken, so first's HURT bubble is still up when first is then put asleep
        // at SPOT and attacked.
        host.gameBus.post(new LivingDamageEvent(first, 2.0F));
        first.sleepingPos = SPOT;
        host.tick();
        assertEquals(DialogueCondition.WOKEN, spoken(new LivingAttackEvent(first), first)); // interrupts hurt
    }

    @Test
    void aNearbyMobReactsToWhatHappensAroundIt() {
        Mob zombie = host.spawn(Mob::new, EntityType.ZOMBIE, 0, 64, 8, true);
        Sheep sheep = host.spawn(Sheep::new, EntityType.SHEEP, 2, 64, 2, true);
        Cow cow = host.spawn(Cow::new, EntityType.COW, -2, 64, 2, true);
        Villager doomed = Worlds.villager(host, 0, 6);
        doomed.health = 0.0F; // dying, as when the game posts its death
        zombie.health = 0.0F;
        host.tick();
        // The doomed villager is not among the watched mobs, so this reaction has to come from
        // first or second.
        assertEquals(DialogueCondition.VILLAGER_DEATH, spoken(new LivingDeathEvent(doomed, byPlayer)));
        assertEquals(DialogueCondition.MOB_KILLED, spoken(new LivingDeathEvent(zombie, byPlayer)));
        Villager born = host.spawn(Villager::new, EntityType.VILLAGER, 0, 64, 2, false); // posts its EntityJoinLevelEvent
        // A bare Event only runs the bubble check; the VILLAGER_BORN bubble was already made by
        // the spawn above.
        assertEquals(DialogueCondition.VILLAGER_BORN, spoken(new Event()));
        // Removing born takes it out of the world, so it cannot be the one that reacts later.
        host.remove(born);
        host.tick();
        // Both effects are added to the player, yet a watched villager shows the condition.
        assertEquals(DialogueCondition.HERO_OF_THE_VILLAGE,
                spoken(new MobEffectEvent.Added(host.serverPlayer, new MobEffectInstance(MobEffects.f_19595_))));
        assertEquals(DialogueCondition.BAD_OMEN,
                spoken(new MobEffectEvent.Added(host.serverPlayer, new MobEffectInstance(MobEffects.f_19594_))));
        assertEquals(DialogueCondition.GAMEMODE_CHANGED,
                spoken(new PlayerEvent.PlayerChangeGameModeEvent(host.serverPlayer, GameType.SURVIVAL, GameType.CREATIVE)));
        assertEquals(DialogueCondition.ATE_BREAD,
                spoken(new LivingEntityUseItemEvent.Finish(host.serverPlayer, new ItemStack(Items.f_42406_))));
        // An oak door in its default state counts as DOOR_OPENED when right-clicked inside the
        // village.
        assertEquals(DialogueCondition.DOOR_OPENED, spoken(use(Blocks.OAK_DOOR)));
        // The chest counts because its block entity has the chests/village loot table; a container
        // with no loot table, outside the village, gives nothing in
        // doorsChestsAndBedsCountOnlyWhenTheyShould.
        host.server.blockEntities.put(SPOT, new RandomizableContainerBlockEntity());
        ((RandomizableContainerBlockEntity) host.server.m_7702_(SPOT)).lootTable = new ResourceLocation("minecraft", "chests/village");
        assertEquals(DialogueCondition.CHEST_OPENED, spoken(use(Blocks.CHEST)));
        // The bell has to stand at SPOT because the game event is posted at SPOT's centre.
        host.server.setBlock(SPOT, Blocks.BELL.defaultBlockState());
        assertEquals(DialogueCondition.BELL_RUNG,
                spoken(new VanillaGameEvent(host.server, GameEvent.f_157792_, Vec3.m_82512_(SPOT), host.serverPlayer)));
        // The reaction follows the item in the main hand: shears used on the sheep give
        // SHEEP_SHEARED, and f_42446_ used on the cow gives COW_MILKED.
        host.serverPlayer.mainHand = new ItemStack(Items.SHEARS);
        assertEquals(DialogueCondition.SHEEP_SHEARED,
                spoken(new PlayerInteractEvent.EntityInteract(host.serverPlayer, InteractionHand.MAIN_HAND, sheep)));
        host.serverPlayer.mainHand = new ItemStack(Items.f_42446_);
        assertEquals(DialogueCondition.COW_MILKED,
                spoken(new PlayerInteractEvent.EntityInteract(host.serverPlayer, InteractionHand.MAIN_HAND, cow)));
        // Placing fire gives FIRE_LIT rather than BLOCK_PLACED; placing stone gives the generic
        // condition.
        assertEquals(DialogueCondition.FIRE_LIT,
                spoken(new BlockEvent.EntityPlaceEvent(host.server, SPOT, Blocks.FIRE.defaultBlockState(), host.serverPlayer)));
        assertEquals(DialogueCondition.BLOCK_PLACED,
                spoken(new BlockEvent.EntityPlaceEvent(host.server, SPOT, Blocks.STONE.defaultBlockState(), host.serverPlayer)));
        assertEquals(DialogueCondition.BLOCK_BROKEN,
                spoken(new BlockEvent.BreakEvent(host.server, SPOT, Blocks.STONE.defaultBlockState(), host.serverPlayer)));
        // The state passed is stone, so here the condition follows the AXE_STRIP tool action, not
        // the block.
        assertEquals(DialogueCondition.BARK_STRIPPED, spoken(new BlockEvent.BlockToolModificationEvent(host.server, SPOT,
                Blocks.STONE.defaultBlockState(), host.serverPlayer, ToolActions.AXE_STRIP, false)));
    }

    @Test
    void bulkEventsAreThrottledPerPlayerOnTheServer() {
        BlockEvent.EntityPlaceEvent place = new BlockEvent.EntityPlaceEvent(host.server, SPOT,
                Blocks.STONE.defaultBlockState(), host.serverPlayer);
        // Worked example: a placement at tick t speaks, the same placement at t + 59 is dropped,
        // and at t + 60 it speaks again. The server therefore holds a 60-tick window for this
        // player.
        assertEquals(DialogueCondition.BLOCK_PLACED, spoken(place));
        Worlds.ticks(host, 59);
        assertNull(spoken(place));
        host.tick();
        assertEquals(DialogueCondition.BLOCK_PLACED, spoken(place));
    }

    /**
     * Advances ticksBefore ticks, then hands the trigger straight to SpeechManager, without the
     * server, and returns true if either villager then has a bubble. It never clears, so a false
     * result relies on earlier bubbles having ended.
     */
    private boolean reacts(DialogueCondition condition, int subjectId, int ticksBefore) {
        Worlds.ticks(host, ticksBefore);
        SPEECH.onServerTrigger(condition, subjectId, SPOT);
        return Worlds.bubble(first) != null || Worlds.bubble(second) != null;
    }

    @Test
    void clientCooldownsAndChanceDependOnTheEvent() {
        // Trace: the bell speaks at 0, is refused 99 ticks later, and speaks again one tick after
        // that, 100 after the first, matching eventCooldownTicks. Block placing is refused 150
        // ticks after a success but allowed 450 ticks after the refusal, so its cooldown is longer
        // than 150.
        ChatterConfig.eventCooldownTicks = 100;
        assertTrue(reacts(DialogueCondition.BELL_RUNG, -1, 0));
        assertFalse(reacts(DialogueCondition.BELL_RUNG, -1, 99)); // finished, but within the cooldown
        assertTrue(reacts(DialogueCondition.BELL_RUNG, -1, 1));
        assertTrue(reacts(DialogueCondition.BLOCK_PLACED, -1, 150));
        assertFalse(reacts(DialogueCondition.BLOCK_PLACED, -1, 150));
        assertTrue(reacts(DialogueCondition.BLOCK_PLACED, -1, 450));

        // At chance 0.0 the door reaction is skipped, while BAD_OMEN and VILLAGER_DEATH still
        // speak, so these two do not roll the chance.
        ChatterConfig.reactionChance = 0.0;
        assertFalse(reacts(DialogueCondition.DOOR_OPENED, -1, 150));
        assertTrue(reacts(DialogueCondition.BAD_OMEN, -1, 0));
        // Cleared so that the BAD_OMEN bubble cannot make the next reacts call true by itself.
        SPEECH.clear();
        // With first as the dead subject, reacts can only be true through second's bubble.
        assertTrue(reacts(DialogueCondition.VILLAGER_DEATH, first.m_19879_(), 0));
        assertNull(Worlds.bubble(first)); // the subject itself never reacts
    }

    @Test
    void packetsRoundTripAndUnknownConditionsAreIgnored() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The position has negative x and y, so the round trip also covers signed coordinates.
        SpeechTriggerPacket packet = new SpeechTriggerPacket(DialogueCondition.WOKEN, first.m_19879_(), new BlockPos(-5, -60, 7));
        SpeechTriggerPacket.encode(packet, buf);
        assertEquals(packet, SpeechTriggerPacket.decode(buf));
        // The bytes are written by hand: condition byte 99, which matches no condition, then
        // m_130130_ with an id one above first's, then a false boolean. Decode still returns a
        // packet, with a null condition.
        buf.writeByte(99);
        buf.m_130130_(first.m_19879_() + 1);
        buf.writeBoolean(false);
        SpeechTriggerPacket unknown = SpeechTriggerPacket.decode(buf);
        assertNull(unknown.condition());
        // Handling this packet with a null context must leave first without a bubble.
        SpeechTriggerPacket.handle(unknown, null);
        assertNull(Worlds.bubble(first));
    }

    @Test
    void doorsChestsAndBedsCountOnlyWhenTheyShould() {
        // None of these right-clicks speak: an f_50166_ block, a door whose f_52727_ is already
        // true, and, once the village box is gone, a plain door and a chest with no loot table.
        assertNull(spoken(use(Blocks.f_50166_)));
        host.server.setBlock(SPOT, Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.f_52727_, true));
        assertNull(spoken(new PlayerInteractEvent.RightClickBlock(host.serverPlayer, InteractionHand.MAIN_HAND, SPOT)));
        host.server.villages.clear();
        assertNull(spoken(use(Blocks.OAK_DOOR)));
        host.server.blockEntities.put(SPOT, new RandomizableContainerBlockEntity());
        assertNull(spoken(use(Blocks.CHEST)));

        // first sleeps in the bed at SPOT, so breaking the bed wakes it (WOKEN); once it no longer
        // sleeps there, the same break is a plain BLOCK_BROKEN. Both still speak even though the
        // village box has been removed.
        host.server.setBlock(SPOT, Blocks.WHITE_BED.defaultBlockState());
        first.sleepingPos = SPOT;
        host.tick();
        BlockEvent.BreakEvent breakBed = new BlockEvent.BreakEvent(host.server, SPOT, Blocks.WHITE_BED.defaultBlockState(), host.serverPlayer);
        assertEquals(DialogueCondition.WOKEN, spoken(breakBed));
        first.sleepingPos = null;
        host.tick();
        assertEquals(DialogueCondition.BLOCK_BROKEN, spoken(breakBed));
    }
}
