package com.quamebex.idlechatter.chatter.client;

import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueEntry;
import com.quamebex.idlechatter.chatter.dialogue.DialogueRegistry;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-only controller of the speech bubbles floating above mobs.
 *
 * <p>Owns every {@link SpeechBubble} that is currently alive and decides when a mob should speak:
 * randomly for <em>ambient</em> chatter, or because the player did something near it for
 * <em>reaction</em> lines. Bubbles are unique per mob, and the number of simultaneous bubbles is
 * capped so the world never turns into a wall of floating text.
 *
 * <p>Idle mobs are found by <b>proximity scanning</b> ({@link #scan}); reactions are found by
 * <b>event broadcast</b> ({@link #onClientEvent} / {@link #onServerTrigger}). The two are unified
 * through {@link #trigger}.
 */
public final class SpeechManager {
    /**
     * The single instance handed out by get(); every map and counter below lives on it.
     */
    private static final SpeechManager INSTANCE = new SpeechManager();

    /** Cooldown maps are pruned this often, not every tick. */
    private static final int PRUNE_INTERVAL_TICKS = 200;
    /** Cosine threshold (~60°) for the {@code idleOnlyWhenVisible} field-of-view check. */
    private static final double VISIBLE_COSINE = 0.5;
    /** One reactor is picked from this many nearest candidates. */
    private static final int REACTOR_POOL = 3;
    /** Bulk events (block spam, kill trains) use a stretched per-condition cooldown. */
    private static final int BULK_COOLDOWN_FACTOR = 6;

    /** Active bubbles, unique per mob. */
    private final Int2ObjectOpenHashMap<SpeechBubble> active = new Int2ObjectOpenHashMap<>();
    /** When each mob last spoke (bubble start tick). */
    private final Int2LongOpenHashMap lastSpoke = new Int2LongOpenHashMap();
    /** When each mob last greeted the player, to throttle {@link DialogueCondition#NOTICE_PLAYER}. */
    private final Int2LongOpenHashMap lastGreeted = new Int2LongOpenHashMap();
    /** Last tick each condition was reacted to. */
    private final EnumMap<DialogueCondition, Long> lastEvent = new EnumMap<>(DialogueCondition.class);

    /**
     * Held weakly so this manager does not keep an unloaded level alive. When a different level
     * shows up, tick() wipes all per-id state first, so ids recorded against the old level never
     * match mobs in the new one.
     */
    private WeakReference<ClientLevel> trackedLevel = new WeakReference<>(null);
    /**
     * Long.MIN_VALUE means nobody has spoken yet. Every gap check tests for it first, because now
     * - Long.MIN_VALUE overflows. For example, 100 - Long.MIN_VALUE wraps to a negative number,
     * which would read as "spoke just now".
     */
    private long lastGlobalSpeech = Long.MIN_VALUE;
    /**
     * Starts at 0, and tick() decrements before comparing, so the first tick after clear() scans
     * at once.
     */
    private int scanCountdown;
    private int pruneCountdown = PRUNE_INTERVAL_TICKS;
    private boolean wasFlying;

    private SpeechManager() {}

    public static SpeechManager get() {
        return INSTANCE;
    }

    /** Whether any bubble is currently alive. */
    public boolean hasActive() {
        return !active.isEmpty();
    }

    /** The live bubble for an entity, if any. */
    @Nullable
    public SpeechBubble bubbleFor(int entityId) {
        return active.get(entityId);
    }

    /** Drops all bubbles and memory — called on world change/disconnect. */
    public void clear() {
        active.clear();
        lastSpoke.clear();
        lastGreeted.clear();
        lastEvent.clear();
        lastGlobalSpeech = Long.MIN_VALUE;
        scanCountdown = 0;
        pruneCountdown = PRUNE_INTERVAL_TICKS;
        wasFlying = false;
    }

    /** Main client tick entry point. */
    public void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (level == null || player == null) {
            clear();
            return;
        }

        // Level switch: drop bubbles and cooldowns before anything else reads them.
        if (trackedLevel.get() != level) {
            clear();
            trackedLevel = new WeakReference<>(level);
        }

        if (minecraft.m_91104_()) {
            return; // keep the world frozen while the game menu is open
        }

        // Bubbles advance before new ones can start this tick, so a bubble created below is first
        // aged on the next tick.
        tickBubbles(level);
        watchPlayer(level, player);

        // Runs before the enabled checks, so the cooldown maps still shrink after chatter is
        // switched off.
        if (--pruneCountdown <= 0) {
            pruneCountdown = PRUNE_INTERVAL_TICKS;
            pruneCooldowns(level.m_46467_());
        }

        if (!ChatterConfig.enabled || !ChatterConfig.idleEnabled) {
            return;
        }
        if (--scanCountdown <= 0) {
            // A zero or negative interval makes it scan every tick.
            scanCountdown = Math.max(1, ChatterConfig.idleScanIntervalTicks);
            scan(level, player);
        }
    }

    /** Advances every bubble and drops the ones that finished or whose mob vanished. */
    private void tickBubbles(ClientLevel level) {
        // Captured once per tick.
        boolean enabled = ChatterConfig.enabled;
        // Entries are dropped through the iterator, never through active directly, so the walk
        // over the map stays valid.
        ObjectIterator<Int2ObjectMap.Entry<SpeechBubble>> it = active.int2ObjectEntrySet().fastIterator();
        while (it.hasNext()) {
            Int2ObjectMap.Entry<SpeechBubble> entry = it.next();
            SpeechBubble bubble = entry.getValue();
            bubble.tick();
            Entity entity = level.m_6815_(entry.getIntKey());
            // Switching chatter off empties every bubble within one tick. A mob that can no longer
            // be looked up by id also loses its bubble.
            if (!enabled || bubble.isFinished() || entity == null || !entity.m_6084_()) {
                it.remove();
            }
        }
    }

    /** Fires {@link DialogueCondition#PLAYER_FLYING} once on the takeoff edge of a fly session. */
    private void watchPlayer(ClientLevel level, LocalPlayer player) {
        boolean flying = !player.m_5833_() && (player.m_21255_() || player.m_150110_().f_35935_);
        // Fires only on the not-flying to flying transition, so one long flight reacts once.
        // Landing and taking off again fires again.
        if (flying && !wasFlying) {
            onClientEvent(DialogueCondition.PLAYER_FLYING, player, player.m_20183_());
        }
        wasFlying = flying;
    }

    private void pruneCooldowns(long now) {
        // Dropping a lastSpoke entry counts as the mob never having spoken, so entries are kept
        // for the largest of the three cooldowns. With 600, 200 and 2400 ticks, each entry lives
        // 2400 ticks.
        long keep = Math.max(Math.max(ChatterConfig.idleMinDelayTicks, ChatterConfig.reactionCooldownTicks),
                ChatterConfig.noticeCooldownTicks);
        lastSpoke.int2LongEntrySet().removeIf(e -> now - e.getLongValue() >= keep);
        // lastGreeted only feeds the notice cooldown, so it is pruned on that one alone.
        lastGreeted.int2LongEntrySet().removeIf(e -> now - e.getLongValue() >= ChatterConfig.noticeCooldownTicks);
    }

    // ---------------------------------------------------------------------------------------
    // proximity scan — idle and notice lines
    // ---------------------------------------------------------------------------------------

    private void scan(ClientLevel level, LocalPlayer player) {
        // At capacity nothing ambient could start anyway: trigger() only evicts for reactions.
        if (active.size() >= ChatterConfig.maxBubbles) {
            return;
        }

        long now = level.m_46467_();
        double range = ChatterConfig.maxDistance;
        double rangeSqr = range * range;

        // The box query returns a cube around the player. The squared-distance test trims it to a
        // sphere of maxDistance, and mobs that already have a bubble are skipped.
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                e -> e != player && e.m_6084_() && !e.m_20145_() && !e.m_5803_()
                        && e.m_20280_(player) <= rangeSqr
                        && !active.containsKey(e.m_19879_())
                        && DialogueRegistry.canSpeakAmbient(e.m_6095_()));
        if (candidates.isEmpty()) {
            return;
        }

        // Fisher-Yates shuffle (fresh RNG draw per pass) then a stable sort on last-spoke time:
        // the mobs that talked least recently come first, ties broken by the current shuffle.
        Random rng = new Random(level.f_46441_.m_188505_());
        for (int i = candidates.size() - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            LivingEntity swap = candidates.get(i);
            candidates.set(i, candidates.get(j));
            candidates.set(j, swap);
        }
        // Mobs with no lastSpoke entry sort as Long.MIN_VALUE, so they come first.
        candidates.sort(Comparator.comparingLong(e -> lastSpoke.containsKey(e.m_19879_()) ? lastSpoke.get(e.m_19879_()) : Long.MIN_VALUE));

        // First chance: a mob noticing this player it hasn't greeted for a while.
        for (LivingEntity candidate : candidates) {
            // Greetings get the first chance. The first one that starts a bubble ends the scan, so
            // a scan starts at most one bubble.
            if (tryGreet(level, player, candidate, now)) {
                return;
            }
        }

        // Otherwise one random ambient line, if the global gap and per-mob cooldown allow it.
        if (lastGlobalSpeech != Long.MIN_VALUE && now - lastGlobalSpeech < ChatterConfig.globalMinDelayTicks) {
            return;
        }
        // Each candidate rolls idleChance on its own, so crowds speak more often. A candidate
        // whose trigger is refused passes the turn to the next.
        for (LivingEntity candidate : candidates) {
            if (onCooldown(candidate.m_19879_(), now, ChatterConfig.idleMinDelayTicks)) {
                continue;
            }
            if (level.f_46441_.m_188500_() >= ChatterConfig.idleChance
                    || (ChatterConfig.idleOnlyWhenVisible && !isVisibleTo(player, candidate))) {
                continue;
            }
            DialogueCondition condition = pickAmbient(level, player, candidate);
            if (condition != null && trigger(candidate, condition, false)) {
                return;
            }
        }
    }

    /**
     * The greeting is recorded only when a bubble actually starts. A lost roll or a refused
     * trigger leaves the mob free to greet on the next scan.
     */
    private boolean tryGreet(ClientLevel level, LocalPlayer player, LivingEntity candidate, long now) {
        int id = candidate.m_19879_();
        if (lastGreeted.containsKey(id) && now - lastGreeted.get(id) < ChatterConfig.noticeCooldownTicks) {
            return false;
        }
        if (!DialogueRegistry.canSpeak(candidate, DialogueCondition.NOTICE_PLAYER)
                || !AmbientContext.canNotice(candidate, player)) {
            return false;
        }
        if (level.f_46441_.m_188500_() >= ChatterConfig.noticeChance) {
            return false;
        }
        if (!trigger(candidate, DialogueCondition.NOTICE_PLAYER, true)) {
            return false;
        }
        lastGreeted.put(id, now);
        return true;
    }

    /**
     * Picks a weighted-random ambient condition whose dialogue matches the mob and whose context
     * predicate accepts the player. Null if nothing is plausible right now.
     */
    @Nullable
    private DialogueCondition pickAmbient(ClientLevel level, LocalPlayer player, LivingEntity speaker) {
        List<DialogueCondition> pool = DialogueCondition.AMBIENT_POOL;
        // Conditions that don't fit this mob or this moment keep weight 0 and can never be picked.
        int[] weights = new int[pool.size()];
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            DialogueCondition condition = pool.get(i);
            if (DialogueRegistry.canSpeak(speaker, condition) && AmbientContext.test(condition, speaker, player)) {
                weights[i] = condition.weight();
                total += weights[i];
            }
        }
        // Nothing plausible, so no roll is made.
        if (total == 0) {
            return null;
        }
        // With weights 3, 0, 5 (total 8), rolls 0–2 pick the first condition and 3–7 the third. A
        // zero weight never pushes the roll below zero.
        int roll = level.f_46441_.m_188503_(total);
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll < 0) {
                return pool.get(i);
            }
        }
        return null;
    }

    private static boolean isVisibleTo(LocalPlayer player, LivingEntity entity) {
        Vec3 toEntity = entity.m_146892_().m_82546_(player.m_146892_());
        double length = toEntity.m_82553_();
        // Eyes nearly coincide, so the direction is undefined and the mob counts as visible rather
        // than dividing by almost zero.
        if (length < 0.001) {
            return true;
        }
        // Dividing the dot product by the length turns it into a cosine against VISIBLE_COSINE.
        if (player.m_20252_(1.0F).m_82526_(toEntity) / length < VISIBLE_COSINE) {
            return false;
        }
        // Only mobs inside the view cone reach this second check.
        return player.m_142582_(entity);
    }

    // ---------------------------------------------------------------------------------------
    // reactions — from server triggers and client-detected events
    // ---------------------------------------------------------------------------------------

    /**
     * Entry point for conditions reported by the server.
     */
    public void onServerTrigger(DialogueCondition condition, int subjectId, @Nullable BlockPos pos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !ChatterConfig.enabled || !ChatterConfig.reactionsEnabled) {
            return;
        }
        // SELF makes the subject itself speak. AREA asks a nearby mob to react. Any other kind is
        // ignored here.
        switch (condition.kind()) {
            case SELF -> {
                // Unlike AREA, this path applies no per-condition cooldown; only the chance roll
                // and trigger() gate it.
                if (level.m_6815_(subjectId) instanceof LivingEntity mob && DialogueRegistry.canSpeak(mob, condition)) {
                    if (level.f_46441_.m_188500_() >= ChatterConfig.reactionChance) {
                        return;
                    }
                    trigger(mob, condition, false);
                }
            }
            case AREA -> {
                // An AREA trigger without a position cannot be placed, so it is dropped.
                if (pos != null) {
                    reactToEvent(level, condition, subjectId, pos);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Entry point for client-detected events: the subject's entity id is excluded from reactors.
     */
    public void onClientEvent(DialogueCondition condition, Entity subject, BlockPos pos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !ChatterConfig.enabled || !ChatterConfig.reactionsEnabled) {
            return;
        }
        // The subject's id is excluded so the entity that caused the event is never its own
        // witness.
        reactToEvent(level, condition, subject.m_19879_(), pos);
    }

    /**
     * Has one nearby mob react to an event that happened at {@code pos}.
     * Major events (village tragedies, Bad Omen) skip the reaction chance roll; everything else
     * requires {@link ChatterConfig#reactionChance}. Either way one of the nearest mobs speaks,
     * and a per-condition cooldown (stretched for bulk events) caps the spam.
     */
    private void reactToEvent(ClientLevel level, DialogueCondition condition, int subjectId, BlockPos pos) {
        long now = level.m_46467_();
        Long last = lastEvent.get(condition);
        // The cooldown is per condition, not per mob: one reaction anywhere blocks that condition
        // everywhere. With eventCooldownTicks 100, bulk conditions wait 600 ticks.
        int cooldown = ChatterConfig.eventCooldownTicks * (isBulkEvent(condition) ? BULK_COOLDOWN_FACTOR : 1);
        if (last != null && now - last < cooldown) {
            return;
        }
        // The roll comes after the cooldown check, and lastEvent is only written on success, so a
        // failed roll costs no cooldown.
        if (!isMajorEvent(condition) && level.f_46441_.m_188500_() >= ChatterConfig.reactionChance) {
            return;
        }

        double radius = ChatterConfig.eventRadius;
        Vec3 center = Vec3.m_82512_(pos);
        // Cube query trimmed to a sphere of eventRadius around the block centre; players never
        // react.
        List<LivingEntity> reactors = level.m_6443_(LivingEntity.class,
                new AABB(pos).m_82400_(radius),
                e -> e.m_19879_() != subjectId
                        && !(e instanceof Player)
                        && e.m_6084_() && !e.m_5803_()
                        && e.m_20238_(center) <= radius * radius
                        && DialogueRegistry.canSpeak(e, condition));
        if (reactors.isEmpty()) {
            return;
        }

        // One random reactor among the few closest: the spot gets a witness without a choir.
        reactors.sort(Comparator.comparingDouble(e -> e.m_20238_(center)));
        // The index is drawn below min(3, size). With 10 reactors one of the nearest three speaks;
        // with 2, either of them.
        LivingEntity reactor = reactors.get(level.f_46441_.m_188503_(Math.min(REACTOR_POOL, reactors.size())));
        if (trigger(reactor, condition, false)) {
            // A refused trigger leaves lastEvent unchanged, so the next such event can try again.
            lastEvent.put(condition, now);
        }
    }

    /** High-rate client-detected conditions that get a stretched per-condition cooldown. */
    private static boolean isBulkEvent(DialogueCondition condition) {
        return condition == DialogueCondition.BLOCK_PLACED
                || condition == DialogueCondition.BLOCK_BROKEN
                || condition == DialogueCondition.MOB_KILLED;
    }

    /** Events that always get a reaction, skipping the reaction chance roll. */
    private static boolean isMajorEvent(DialogueCondition condition) {
        return condition == DialogueCondition.VILLAGER_DEATH
                || condition == DialogueCondition.HERO_OF_THE_VILLAGE
                || condition == DialogueCondition.BAD_OMEN;
    }

    // ---------------------------------------------------------------------------------------
    // shared gatekeeper — every line on screen goes through here
    // ---------------------------------------------------------------------------------------

    /**
     * Attempts to speak {@code condition} from {@code entity}.
     *
     * <p>A mob can only start a new bubble once its previous one has finished, so the player is
     * not interrupted mid-line by something else from the same mob. The one exception is a
     * condition with strictly higher display priority than what is currently showing
     * ({@link DialogueCondition#priority()}), which replaces the current bubble and skips the
     * per-mob cooldown.
     *
     * @param ignoreMobCooldown for the single earned {@link DialogueCondition#NOTICE_PLAYER} line,
     *        so an arriving player isn't ignored just because the mob spoke moments ago.
     * @return whether a bubble was started.
     */
    public boolean trigger(LivingEntity entity, DialogueCondition condition, boolean ignoreMobCooldown) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // trigger() is public and fed by server triggers, so it repeats liveness checks the scan
        // already made.
        if (level == null || entity.m_9236_() != level || !ChatterConfig.enabled
                || !entity.m_6084_() || entity.m_21224_() || entity.m_20145_()) {
            return false;
        }
        double range = ChatterConfig.maxDistance;
        if (entity.m_20238_(minecraft.f_91063_.m_109153_().m_90583_()) > range * range) {
            return false;
        }

        long now = level.m_46467_();
        int id = entity.m_19879_();

        SpeechBubble existing = active.get(id);
        // Equal priority never interrupts; only strictly higher priority replaces the current
        // bubble.
        boolean interrupt = existing != null && existing.condition().priority() < condition.priority();
        if (existing != null && !interrupt) {
            return false;
        }
        if (!interrupt && !ignoreMobCooldown) {
            // Reactions and ambient lines measure different cooldown lengths against the same
            // lastSpoke time.
            int cooldown = condition.isReaction() ? ChatterConfig.reactionCooldownTicks : ChatterConfig.idleMinDelayTicks;
            if (onCooldown(id, now, cooldown)) {
                return false;
            }
        }
        // The global gap throttles ambient lines only. Reactions ignore it, yet still reset it
        // when they start.
        if (!condition.isReaction() && lastGlobalSpeech != Long.MIN_VALUE
                && now - lastGlobalSpeech < ChatterConfig.globalMinDelayTicks) {
            return false;
        }
        // An interrupt reuses the mob's slot, so only a brand-new bubble counts against
        // maxBubbles.
        if (existing == null && active.size() >= ChatterConfig.maxBubbles) {
            // Reactions cut through at capacity by evicting the oldest ambient bubble.
            if (!condition.isReaction() || !evictOldestIdle()) {
                return false;
            }
        }

        DialogueEntry entry = DialogueRegistry.select(entity, condition, level.f_46441_);
        if (entry == null) {
            return false;
        }
        SpeechBubble bubble = SpeechBubble.create(id, condition, entry, minecraft.f_91062_, BubbleStyle.DEFAULT);
        if (bubble == null) {
            return false;
        }
        // put() replaces an interrupted bubble stored under the same id.
        active.put(id, bubble);
        lastSpoke.put(id, now);
        // Written only after a bubble exists, so every refusal above leaves lastSpoke and the
        // global gap unchanged.
        lastGlobalSpeech = now;
        return true;
    }

    private boolean onCooldown(int entityId, long now, int cooldownTicks) {
        return lastSpoke.containsKey(entityId) && now - lastSpoke.get(entityId) < cooldownTicks;
    }

    /** Removes the oldest ambient bubble; false if only reactions are showing. */
    private boolean evictOldestIdle() {
        int victim = 0;
        // -1 means "none found". Any ambient bubble with age of 0 or more replaces it, and
        // reaction bubbles are never candidates.
        int oldest = -1;
        for (ObjectIterator<Int2ObjectMap.Entry<SpeechBubble>> it = active.int2ObjectEntrySet().iterator(); it.hasNext(); ) {
            Int2ObjectMap.Entry<SpeechBubble> entry = it.next();
            SpeechBubble bubble = entry.getValue();
            if (!bubble.condition().isReaction() && bubble.age() > oldest) {
                oldest = bubble.age();
                victim = entry.getIntKey();
            }
        }
        if (oldest < 0) {
            return false;
        }
        active.remove(victim);
        return true;
    }
}
