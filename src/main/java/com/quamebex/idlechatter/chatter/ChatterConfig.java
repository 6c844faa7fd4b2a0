/*
 * Builds a client config spec once, in a static initializer, using one shared builder whose push
 * and pop calls place keys either at the top level or in the timing, idle, reactions and
 * appearance sections. When Forge fires a config event for that spec, onLoad copies every value
 * into a matching public static field, so readers get plain primitives instead of spec lookups.
 * Until that first event arrives, each field keeps its Java default of false or 0. The section a
 * key lands in follows the order of the define calls, not the order in which the private fields
 * are declared.
 */
package com.quamebex.idlechatter.chatter;

import com.quamebex.idlechatter.IdleChatterMod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = IdleChatterMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ChatterConfig
{
    /**
     * Shared, stateful builder: each push opens a section and each pop closes it, so every define
     * lands under whatever sections are open at that moment.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue ENABLED;

    private static final ForgeConfigSpec.DoubleValue MAX_DISTANCE;
    private static final ForgeConfigSpec.IntValue BASE_DISPLAY_TICKS;
    private static final ForgeConfigSpec.DoubleValue TICKS_PER_CHARACTER;
    private static final ForgeConfigSpec.IntValue MAX_DISPLAY_TICKS;
    private static final ForgeConfigSpec.IntValue FADE_TICKS;
    private static final ForgeConfigSpec.IntValue PAGE_GAP_TICKS;

    private static final ForgeConfigSpec.BooleanValue IDLE_ENABLED;
    private static final ForgeConfigSpec.IntValue IDLE_SCAN_INTERVAL_TICKS;
    private static final ForgeConfigSpec.DoubleValue IDLE_CHANCE;
    private static final ForgeConfigSpec.IntValue IDLE_MIN_DELAY_TICKS;
    private static final ForgeConfigSpec.IntValue GLOBAL_MIN_DELAY_TICKS;
    private static final ForgeConfigSpec.BooleanValue IDLE_ONLY_WHEN_VISIBLE;

    private static final ForgeConfigSpec.DoubleValue NOTICE_RANGE;
    private static final ForgeConfigSpec.DoubleValue NOTICE_CHANCE;
    private static final ForgeConfigSpec.IntValue NOTICE_COOLDOWN_TICKS;

    private static final ForgeConfigSpec.DoubleValue EVENT_RADIUS;
    private static final ForgeConfigSpec.IntValue EVENT_COOLDOWN_TICKS;

    private static final ForgeConfigSpec.BooleanValue REACTIONS_ENABLED;
    private static final ForgeConfigSpec.DoubleValue REACTION_CHANCE;
    private static final ForgeConfigSpec.IntValue REACTION_COOLDOWN_TICKS;

    private static final ForgeConfigSpec.IntValue MAX_BUBBLES;
    private static final ForgeConfigSpec.BooleanValue SEE_THROUGH_WALLS;
    private static final ForgeConfigSpec.DoubleValue SCALE;
    private static final ForgeConfigSpec.DoubleValue HEIGHT_OFFSET;
    private static final ForgeConfigSpec.IntValue MAX_LINE_WIDTH;
    private static final ForgeConfigSpec.IntValue MAX_LINES;
    private static final ForgeConfigSpec.IntValue MAX_CHARACTERS;

    static
    {
        // Top-level key, so it stays separate from the enabled keys later defined inside the idle
        // and reactions sections.
        ENABLED = BUILDER.comment("Master switch for speech bubbles.").define("enabled", true);

        MAX_DISTANCE = BUILDER
                .comment("Bubbles are only shown, and idle chatter only starts, for mobs within this many blocks.")
                .defineInRange("maxDistance", 24.0D, 4.0D, 128.0D);
        // push("timing") opens the first section, so this key and the next four are stored as
        // timing.*.
        BASE_DISPLAY_TICKS = BUILDER
                .push("timing")
                .comment("Minimum time a bubble stays up, including its fade in and fade out.")
                .defineInRange("baseDisplayTicks", 50, 10, 1200);
        // Read as extra ticks per character: at the default 1.5, a 40-character line adds 60 ticks
        // to the 50 base, 110 in all, which is under the 200-tick maxDisplayTicks cap. A value of
        // 0 adds nothing.
        TICKS_PER_CHARACTER = BUILDER
                .comment("Extra display time per character, so longer text stays up longer.")
                .defineInRange("ticksPerCharacter", 1.5D, 0.0D, 20.0D);
        MAX_DISPLAY_TICKS = BUILDER
                .comment("A single bubble never stays up longer than this.")
                .defineInRange("maxDisplayTicks", 200, 10, 2400);
        FADE_TICKS = BUILDER
                .comment("Length of the fade in and the fade out. 0 disables fading.")
                .defineInRange("fadeTicks", 8, 0, 40);
        PAGE_GAP_TICKS = BUILDER
                .comment("Pause between consecutive bubbles of a multi-page line.")
                .defineInRange("pageGapTicks", 4, 0, 100);

        // pop closes timing before push opens idle, so this key is idle.enabled and does not
        // collide with the top-level enabled.
        IDLE_ENABLED = BUILDER
                .pop()
                .push("idle")
                .comment("Whether mobs occasionally say something on their own.")
                .define("enabled", true);
        // Ticks run at 20 per second, so the default 40 is one scan every 2 seconds.
        IDLE_SCAN_INTERVAL_TICKS = BUILDER
                .comment("How often nearby mobs are checked for idle chatter. Larger is cheaper and quieter.")
                .defineInRange("scanIntervalTicks", 40, 5, 1200);
        // The comment's 20-30 seconds follows from the defaults: the 400-tick per-mob delay, then
        // on average 1 / 0.30 ≈ 3.3 scans of 40 ticks (about 133 ticks), for roughly 533 ticks or
        // 27 seconds.
        IDLE_CHANCE = BUILDER
                .comment("Chance, per eligible mob per scan, that it starts talking once its cooldown is over.",
                    "With the defaults a lone mob speaks about every 20-30 seconds. At most one mob starts per scan,",
                    "and mobs that have been quiet longest are offered the chance first.")
                .defineInRange("chancePerScan", 0.30D, 0.0D, 1.0D);
        IDLE_MIN_DELAY_TICKS = BUILDER
                .comment("Minimum time before the same mob may start idle chatter again (400 = 20 seconds).")
                .defineInRange("minTicksBetweenSpeechPerMob", 400, 0, 72000);
        GLOBAL_MIN_DELAY_TICKS = BUILDER
                .comment("Minimum time between any two new idle bubbles anywhere in view. This is what keeps a",
                    "crowded village from turning into constant chatter (120 = 6 seconds).")
                .defineInRange("minTicksBetweenSpeechGlobal", 120, 0, 6000);
        IDLE_ONLY_WHEN_VISIBLE = BUILDER
                .comment("Only start idle chatter for mobs in front of the player with a clear line of sight,",
                    "so bubbles are not wasted on mobs behind you or behind walls.")
                .define("onlyWhenVisible", true);

        // No pop or push comes before this, so the three notice keys are stored inside the idle
        // section.
        NOTICE_RANGE = BUILDER
                .comment("A mob that has a clear view of the player within this many blocks may greet them (the notice_player lines).")
                .defineInRange("noticeRange", 8.0D, 2.0D, 32.0D);
        NOTICE_CHANCE = BUILDER
                .comment("Chance, per scan, that a mob which can notice the player actually does.")
                .defineInRange("noticeChance", 0.5D, 0.0D, 1.0D);
        NOTICE_COOLDOWN_TICKS = BUILDER
                .comment("Minimum time before the same mob greets the player again (1200 = 1 minute).")
                .defineInRange("noticeCooldownTicks", 1200, 0, 72000);

        // pop closes idle and push opens reactions, giving reactions.enabled as the third distinct
        // enabled key.
        REACTIONS_ENABLED = BUILDER
                .pop()
                .push("reactions")
                .comment("Whether mobs react to being hurt or targeting a player.",
                    "These are detected on the server, so they need the mod installed there too (singleplayer is fine).")
                .define("enabled", true);
        REACTION_CHANCE = BUILDER
                .comment("Chance that a reaction produces a bubble.")
                .defineInRange("chance", 0.7D, 0.0D, 1.0D);
        REACTION_COOLDOWN_TICKS = BUILDER
                .comment("Minimum time before the same mob may react again.")
                .defineInRange("cooldownTicks", 60, 0, 6000);

        // The event fields are declared before the reaction fields but are defined here, after
        // reactions was opened, so both event keys live in the reactions section.
        EVENT_RADIUS = BUILDER
                .comment("For things that happen somewhere (a bell rings, a chest opens), only mobs within this many",
                    "blocks of the event may react.")
                .defineInRange("eventRadius", 16.0D, 2.0D, 48.0D);
        EVENT_COOLDOWN_TICKS = BUILDER
                .comment("Minimum time between reactions to the same kind of event, so building or mining does not",
                    "make everyone talk at once (100 = 5 seconds).")
                .defineInRange("eventCooldownTicks", 100, 0, 6000);

        // pop closes reactions and push opens appearance, the last section; every key from here to
        // build sits under it.
        MAX_BUBBLES = BUILDER
                .pop()
                .push("appearance")
                .comment("Maximum number of bubbles visible at once. Idle chatter waits when this is reached;",
                    "reactions replace the oldest idle bubble.")
                .defineInRange("maxSimultaneousBubbles", 4, 1, 64);
        SEE_THROUGH_WALLS = BUILDER
                .comment("Draw bubbles over blocks and walls that are in front of them, so they are always readable",
                    "(like vanilla name tags). Turn off to have blocks hide bubbles.")
                .define("seeThroughWalls", true);
        // At the default 0.02, the default line width of 84 font pixels spans 84 × 0.02 = 1.68
        // blocks in the world.
        SCALE = BUILDER
                .comment("World size of one font pixel, in blocks. Vanilla name tags use 0.025.")
                .defineInRange("scale", 0.02D, 0.005D, 0.1D);
        // The range reaches -1, so the tail tip may sit below the top of the mob.
        HEIGHT_OFFSET = BUILDER
                .comment("Gap between the top of the mob and the tip of the bubble's tail, in blocks.")
                .defineInRange("heightOffset", 0.12D, -1.0D, 4.0D);
        MAX_LINE_WIDTH = BUILDER
                .comment("Text wraps once a line is this many font pixels wide.")
                .defineInRange("maxLineWidth", 84, 30, 240);
        // Per the described paging, text that wraps to 7 lines at the default of 3 takes three
        // bubbles, holding 3, 3 and 1 lines.
        MAX_LINES = BUILDER
                .comment("Maximum text lines in one bubble. Longer text continues in a following bubble.")
                .defineInRange("maxLinesPerBubble", 3, 1, 8);
        MAX_CHARACTERS = BUILDER
                .comment("Maximum characters of one dialogue entry. Anything longer is cut off with an ellipsis.")
                .defineInRange("maxCharacters", 160, 8, 2000);

        // The final pop closes appearance, so each of the four pushes is matched before build()
        // creates the spec.
        SPEC = BUILDER.pop().build();
    }

    /**
     * Declared after the static block that assigns it; Java allows this because the forward use is
     * only the target of an assignment, and reading SPEC there would not compile.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Mirrors of the spec values, refreshed by onLoad; they hold false or 0 until the first config
     * event for SPEC.
     */
    public static boolean enabled;

    /**
     * Tick values are game ticks at 20 per second; distances are in blocks.
     */
    public static double maxDistance;
    public static int baseDisplayTicks;
    public static double ticksPerCharacter;
    public static int maxDisplayTicks;
    public static int fadeTicks;
    public static int pageGapTicks;

    public static boolean idleEnabled;
    public static int idleScanIntervalTicks;
    public static double idleChance;
    public static int idleMinDelayTicks;
    public static int globalMinDelayTicks;
    public static boolean idleOnlyWhenVisible;

    public static double noticeRange;
    public static double noticeChance;
    public static int noticeCooldownTicks;

    public static double eventRadius;
    public static int eventCooldownTicks;

    public static boolean reactionsEnabled;
    public static double reactionChance;
    public static int reactionCooldownTicks;

    public static int maxBubbles;
    public static boolean seeThroughWalls;
    public static double scale;
    public static double heightOffset;
    public static int maxLineWidth;
    public static int maxLines;
    public static int maxCharacters;

    /**
     * Listening for the base ModConfigEvent type makes this run on each subtype fired on the mod
     * bus, including the initial load and reloads after the file is edited.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event)
    {
        // Identity check against the single SPEC instance, so events for any other config of this
        // mod are ignored and never overwrite the fields.
        if (event.getConfig().getSpec() != SPEC)
            return;

        // Each get() returns the value currently held by the loaded config, checked against the
        // range declared in the static block.
        enabled = ENABLED.get();

        maxDistance = MAX_DISTANCE.get();
        baseDisplayTicks = BASE_DISPLAY_TICKS.get();
        // Kept as a double so per-character time can be fractional, for example 1.5 ticks.
        ticksPerCharacter = TICKS_PER_CHARACTER.get();
        maxDisplayTicks = MAX_DISPLAY_TICKS.get();
        fadeTicks = FADE_TICKS.get();
        pageGapTicks = PAGE_GAP_TICKS.get();

        idleEnabled = IDLE_ENABLED.get();
        idleScanIntervalTicks = IDLE_SCAN_INTERVAL_TICKS.get();
        idleChance = IDLE_CHANCE.get();
        idleMinDelayTicks = IDLE_MIN_DELAY_TICKS.get();
        globalMinDelayTicks = GLOBAL_MIN_DELAY_TICKS.get();
        idleOnlyWhenVisible = IDLE_ONLY_WHEN_VISIBLE.get();

        noticeRange = NOTICE_RANGE.get();
        noticeChance = NOTICE_CHANCE.get();
        noticeCooldownTicks = NOTICE_COOLDOWN_TICKS.get();

        eventRadius = EVENT_RADIUS.get();
        eventCooldownTicks = EVENT_COOLDOWN_TICKS.get();

        reactionsEnabled = REACTIONS_ENABLED.get();
        reactionChance = REACTION_CHANCE.get();
        reactionCooldownTicks = REACTION_COOLDOWN_TICKS.get();

        maxBubbles = MAX_BUBBLES.get();
        seeThroughWalls = SEE_THROUGH_WALLS.get();
        scale = SCALE.get();
        heightOffset = HEIGHT_OFFSET.get();
        maxLineWidth = MAX_LINE_WIDTH.get();
        maxLines = MAX_LINES.get();
        // This is the last copy; a new setting needs a spec entry in the static block, a public
        // field and a line here, or its field stays at its default.
        maxCharacters = MAX_CHARACTERS.get();
    }
}
