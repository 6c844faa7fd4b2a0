/*
 * Listens on the Forge event bus for server-side gameplay events and turns each qualifying one
 * into a speech trigger through SpeechNetwork: events tied to one entity go through sendSelf, and
 * area events go through sendArea with a block position and an optional subject. It also registers
 * DialogueDataManager as a reload listener and pushes its files to clients on datapack sync. The
 * only shared state is LAST_SENT, which maps each player to the tick each throttled condition last
 * fired. Only allow reads and writes it, and onLogout drops a player's entry. Every gameplay
 * handler subscribes at LOWEST priority; the two data handlers use the default.
 */
package com.quamebex.idlechatter.chatter.server;

import com.quamebex.idlechatter.IdleChatterMod;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueDataManager;
import com.quamebex.idlechatter.chatter.network.SpeechNetwork;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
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
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Converts server-side gameplay events into {@link SpeechNetwork} triggers.
 */
@Mod.EventBusSubscriber(modid = IdleChatterMod.MODID)
public final class ServerSpeechEvents {

    /** Minimum ticks between repeats of one condition for one player. */
    private static final int BULK_THROTTLE_TICKS = 20 * 3;

    /** Range in which a player must be for VILLAGER_BORN to fire. */
    private static final double NEW_VILLAGER_PLAYER_RANGE = 32.0;

    /** Last send tick per (player, condition), for {@link #allow}. */
    private static final Map<UUID, EnumMap<DialogueCondition, Long>> LAST_SENT = new HashMap<>();

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ServerSpeechEvents() {
    }

    // -- Data and session lifecycle ----------------------------------------

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Adds the data manager to the server's resource reload listeners, so it runs with each
        // resource load or reload.
        event.addListener(DialogueDataManager.INSTANCE);
    }

    /** Syncs the server's dialogue files to each player's client. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The event lists every player the sync is for, and each one is synced separately;
        // syncDialogue itself returns early for players whose client lacks the channel.
        for (ServerPlayer player : event.getPlayers()) {
            SpeechNetwork.syncDialogue(player, DialogueDataManager.INSTANCE.files());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Uses the same m_20148_ key that allow writes under, so LAST_SENT does not keep entries
        // for players who have left. On their next login the first bulk event of each condition
        // passes again.
        LAST_SENT.remove(event.getEntity().m_20148_());
    }

    // -- Combat and damage -------------------------------------------------

    /** Attacking a sleeping villager wakes it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttack(LivingAttackEvent event) {
        // Sends WOKEN only for a villager whose m_5803_ is true and whose level's f_46443_ flag is
        // false, the same level gate the other handlers apply before sending.
        if (event.getEntity() instanceof Villager villager
                && !villager.m_9236_().f_46443_ && villager.m_5803_()) {
            SpeechNetwork.sendSelf(villager, DialogueCondition.WOKEN);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Three guards return without sending HURT: the level's f_46443_ flag, an entity that is
        // not a Mob, and a damage amount of zero or less.
        if (entity.m_9236_().f_46443_ || !(entity instanceof Mob) || event.getAmount() <= 0.0F) {
            return;
        }
        SpeechNetwork.sendSelf(entity, DialogueCondition.HURT);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) {
            return;
        }
        LivingEntity newTarget = event.getNewTarget();
        // Requires the new target to be a player and to differ from the mob's current m_5448_
        // value, so re-selecting the same player does not repeat TARGET. A null new target fails
        // the instanceof test and sends nothing.
        if (newTarget instanceof Player && mob.m_5448_() != newTarget) {
            SpeechNetwork.sendSelf(mob, DialogueCondition.TARGET);
        }
    }

    // -- Mounts ------------------------------------------------------------

    /** Villagers boarding a boat or minecart. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMount(EntityMountEvent event) {
        // Dismount events and events on a level with the f_46443_ flag set return before any type
        // checks.
        if (!event.isMounting() || event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntityMounting() instanceof Villager villager)) {
            return;
        }
        // Boat is tested first; a vehicle that is neither a Boat nor an AbstractMinecart sends
        // nothing.
        if (event.getEntityBeingMounted() instanceof Boat) {
            SpeechNetwork.sendSelf(villager, DialogueCondition.IN_BOAT);
        } else if (event.getEntityBeingMounted() instanceof AbstractMinecart) {
            SpeechNetwork.sendSelf(villager, DialogueCondition.IN_MINECART);
        }
    }

    // -- Deaths ------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // The pattern both guards and binds level, which sendArea needs for its dimension. Victims
        // on any other level type return here.
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Villager is tested before Mob, so a villager killed by a player sends VILLAGER_DEATH,
        // not MOB_KILLED. Villager deaths are never throttled and name the victim as subject. Mob
        // kills count only when the source's m_7639_ is a ServerPlayer, and they name that player
        // as subject. allow is last in the chain, so its timestamp is recorded only for a real
        // player kill.
        if (victim instanceof Villager) {
            SpeechNetwork.sendArea(level, DialogueCondition.VILLAGER_DEATH, victim, victim.m_20183_());
        } else if (victim instanceof Mob && event.getSource().m_7639_() instanceof ServerPlayer player
                && allow(player, DialogueCondition.MOB_KILLED)) {
            SpeechNetwork.sendArea(level, DialogueCondition.MOB_KILLED, player, victim.m_20183_());
        }
    }

    // -- Births ------------------------------------------------------------

    /** Newly spawned villagers (not loaded from disk) with a player nearby. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        // Entities loaded from a saved chunk return here, so only freshly created villagers count
        // as births.
        if (event.loadedFromDisk() || !(event.getEntity() instanceof Villager villager)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A non-null result from m_45930_ with NEW_VILLAGER_PLAYER_RANGE is the send condition;
        // otherwise the birth passes silently.
        if (level.m_45930_(villager, NEW_VILLAGER_PLAYER_RANGE) != null) {
            SpeechNetwork.sendArea(level, DialogueCondition.VILLAGER_BORN, villager, villager.m_20183_());
        }
    }

    // -- Blocks and items --------------------------------------------------

    /**
     * Opening a closed door inside a tagged structure, or a container that
     * still has its loot table. Sneaking with an item in hand is ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only main-hand events are handled, so one click does not send twice, once per hand. A
        // DENY use-block result also stops the handler.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getUseBlock() == Event.Result.DENY) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (player.m_36341_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_())) {
            return; // sneak-use with an item in hand
        }
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        // A DoorBlock passes if it is not the Blocks.f_50166_ block and its DoorBlock.f_52727_
        // property is false. Any door that passes returns after the structure test, so a door
        // never reaches the container check, even when DOOR_OPENED is not sent.
        if (state.m_60734_() instanceof DoorBlock && !state.m_60713_(Blocks.f_50166_)
                && !state.m_61143_(DoorBlock.f_52727_)) {
            // Sends only when the m_220491_ lookup for StructureTags.f_215889_ at pos reports
            // m_73603_ as true.
            if (level.m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_()) {
                SpeechNetwork.sendArea(level, DialogueCondition.DOOR_OPENED, player, pos);
            }
            return;
        }
        // Only a RandomizableContainerBlockEntity whose m_187482_ tag still has a "LootTable" key
        // sends CHEST_OPENED; other block entities, or none, send nothing.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof RandomizableContainerBlockEntity
                && blockEntity.m_187482_().m_128441_("LootTable")) {
            SpeechNetwork.sendArea(level, DialogueCondition.CHEST_OPENED, player, pos);
        }
    }

    /** A bell being rung. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGameEvent(VanillaGameEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only the GameEvent f_157792_ passes; every other vanilla game event returns here.
        if (event.getVanillaEvent() != GameEvent.f_157792_) {
            return;
        }
        // Converts the event position with BlockPos.m_274446_ and requires a BellBlock there, so
        // the same game event from any other block sends nothing. getCause may be null, which
        // sendArea sends as subject -1.
        BlockPos pos = BlockPos.m_274446_(event.getEventPosition());
        if (level.m_8055_(pos).m_60734_() instanceof BellBlock) {
            SpeechNetwork.sendArea(level, DialogueCondition.BELL_RUNG, event.getCause(), pos);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Effects are compared by identity with MobEffects.f_19595_ and f_19594_; any other added
        // effect sends nothing. Both triggers are placed at the player's own m_20183_.
        if (event.getEffectInstance().m_19544_() == MobEffects.f_19595_) {
            SpeechNetwork.sendArea(level, DialogueCondition.HERO_OF_THE_VILLAGE, player, player.m_20183_());
        } else if (event.getEffectInstance().m_19544_() == MobEffects.f_19594_) {
            SpeechNetwork.sendArea(level, DialogueCondition.BAD_OMEN, player, player.m_20183_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A sheep needs m_6220_ to be true and a ShearsItem in the interacting stack. A cow needs
        // m_6162_ to be false and the stack to match Items.f_42446_. Other targets or items fall
        // through without sending.
        if (event.getTarget() instanceof Sheep sheep && sheep.m_6220_()
                && event.getItemStack().m_41720_() instanceof ShearsItem) {
            SpeechNetwork.sendArea(level, DialogueCondition.SHEEP_SHEARED, player, sheep.m_20183_());
        } else if (event.getTarget() instanceof Cow cow && !cow.m_6162_()
                && event.getItemStack().m_150930_(Items.f_42446_)) {
            SpeechNetwork.sendArea(level, DialogueCondition.COW_MILKED, player, cow.m_20183_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Setting the game mode a player already has sends nothing.
        if (event.getCurrentGameMode() != event.getNewGameMode()) {
            SpeechNetwork.sendArea(level, DialogueCondition.GAMEMODE_CHANGED, player, player.m_20183_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Only the Items.f_42406_ item triggers ATE_BREAD, and only from the Finish event, not
        // when use starts.
        if (event.getItem().m_150930_(Items.f_42406_)) {
            SpeechNetwork.sendArea(level, DialogueCondition.ATE_BREAD, player, player.m_20183_());
        }
    }

    // -- Freshly changed blocks --------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Fire placement is never throttled; every other placement goes through allow. For
        // example, placements at ticks 100, 130 and 160 send at 100 and 160 (160 - 100 = 60, which
        // is not under 60), while 130 is dropped.
        if (event.getPlacedBlock().m_60734_() instanceof BaseFireBlock) {
            SpeechNetwork.sendArea(level, DialogueCondition.FIRE_LIT, player, event.getPos());
        } else if (allow(player, DialogueCondition.BLOCK_PLACED)) {
            SpeechNetwork.sendArea(level, DialogueCondition.BLOCK_PLACED, player, event.getPos());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        // For a broken bed, villagers are searched in the block box grown by 2.0. Each must have
        // m_5803_ true and an m_21257_ position whose m_123333_ distance to pos is at most 1.
        if (event.getState().m_60734_() instanceof BedBlock) {
            // Breaking a bed wakes the villagers sleeping in it.
            List<Villager> sleepers = level.m_6443_(Villager.class,
                    new AABB(pos).m_82400_(2.0),
                    villager -> villager.m_5803_()
                            && villager.m_21257_().filter(bed -> bed.m_123333_(pos) <= 1).isPresent());
            for (Villager villager : sleepers) {
                SpeechNetwork.sendSelf(villager, DialogueCondition.WOKEN);
            }
            // When any sleeper was found, WOKEN replaces BLOCK_BROKEN. An empty list falls
            // through, so a bed with no sleepers counts as an ordinary break.
            if (!sleepers.isEmpty()) {
                return;
            }
        }
        if (allow(player, DialogueCondition.BLOCK_BROKEN)) {
            SpeechNetwork.sendArea(level, DialogueCondition.BLOCK_BROKEN, player, pos);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onToolModification(BlockEvent.BlockToolModificationEvent event) {
        // Only axe stripping sends. Other tool actions and simulated events, which only test
        // whether the action could happen, return here.
        if (event.getToolAction() != ToolActions.AXE_STRIP || event.isSimulated()) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        SpeechNetwork.sendArea(level, DialogueCondition.BARK_STRIPPED, player, event.getPos());
    }

    // -- Throttling --------------------------------------------------------

    /** Blanket gate for conditions that fire in bulk (every block placed/broken). */
    private static boolean allow(ServerPlayer player, DialogueCondition condition) {
        // Each player gets one EnumMap, created on first use, and each condition keeps its own
        // timestamp, so BLOCK_PLACED, BLOCK_BROKEN and MOB_KILLED throttle independently of each
        // other.
        long now = player.m_9236_().m_46467_();
        EnumMap<DialogueCondition, Long> last = LAST_SENT.computeIfAbsent(
                player.m_20148_(), id -> new EnumMap<>(DialogueCondition.class));
        Long previous = last.get(condition);
        // A condition never sent before always passes; otherwise at least BULK_THROTTLE_TICKS (60)
        // must have passed. The timestamp updates only on success, so a steady stream of events
        // still sends once every 60 ticks and is never held off indefinitely.
        if (previous != null && now - previous < BULK_THROTTLE_TICKS) {
            return false;
        }
        last.put(condition, now);
        return true;
    }
}
