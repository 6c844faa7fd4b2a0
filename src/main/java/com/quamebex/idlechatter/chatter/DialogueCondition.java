package com.quamebex.idlechatter.chatter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Conditions a mob's dialogue can be gated on, for example {@code "condition": "rain"}.
 *
 * Three kinds exist:
 * <ul>
 *   <li>{@link Kind#AMBIENT} lines are said while the mob is chattering on its own.</li>
 *   <li>{@link Kind#SELF} lines are the mob's own reactions, such as being hurt or targeting.</li>
 *   <li>{@link Kind#AREA} lines react to things happening somewhere near the mob.</li>
 * </ul>
 */
public enum DialogueCondition
{
    // ---------------------------------------------------------------- ambient lines
    RANDOM("random", 0, Kind.AMBIENT, 0, 2),
    RAIN("rain", 3, Kind.AMBIENT, 0, 4),
    THUNDER("thunder", 4, Kind.AMBIENT, 0, 5),
    SNOW("snow", 5, Kind.AMBIENT, 0, 4),
    DAY("day", 6, Kind.AMBIENT, 0, 1),
    NIGHT("night", 7, Kind.AMBIENT, 0, 2),
    DARK("dark", 8, Kind.AMBIENT, 0, 4),
    /**
     * The weights in the ambient pool sum to 42, so if every pool entry applied, this one would
     * have a 6 in 42 share.
     */
    SEES_MODDED_MOB("sees_modded_mob", 9, Kind.AMBIENT, 0, 6),
    PLAYER_WEAPON("player_weapon", 10, Kind.AMBIENT, 0, 5),
    PLAYER_HOE("player_hoe", 11, Kind.AMBIENT, 0, 5),
    PLAYER_SNEAKING("player_sneaking", 12, Kind.AMBIENT, 0, 4),

    /** Greeting lines; weight 0 keeps them out of the random ambient pool. */
    NOTICE_PLAYER("notice_player", 13, Kind.AMBIENT, 0, 0),

    // ------------------------------------------------------------ personal reactions
    TARGET("target", 1, Kind.SELF, 1, 0),
    HURT("hurt", 2, Kind.SELF, 2, 0),
    WOKEN("woken", 14, Kind.SELF, 3, 0),
    IN_BOAT("in_boat", 15, Kind.SELF, 1, 0),
    IN_MINECART("in_minecart", 16, Kind.SELF, 1, 0),

    // -------------------------------------------------------------- area reactions
    VILLAGER_DEATH("villager_death", 17, Kind.AREA, 1, 0),
    VILLAGER_BORN("villager_born", 18, Kind.AREA, 1, 0),
    CHEST_OPENED("chest_opened", 19, Kind.AREA, 1, 0),
    DOOR_OPENED("door_opened", 20, Kind.AREA, 1, 0),
    HERO_OF_THE_VILLAGE("hero_of_the_village", 21, Kind.AREA, 1, 0),
    BAD_OMEN("bad_omen", 22, Kind.AREA, 1, 0),
    BELL_RUNG("bell_rung", 23, Kind.AREA, 1, 0),
    SHEEP_SHEARED("sheep_sheared", 24, Kind.AREA, 1, 0),
    MOB_KILLED("mob_killed", 25, Kind.AREA, 1, 0),
    GAMEMODE_CHANGED("gamemode_changed", 26, Kind.AREA, 1, 0),
    ATE_BREAD("ate_bread", 27, Kind.AREA, 1, 0),
    FIRE_LIT("fire_lit", 28, Kind.AREA, 1, 0),
    BARK_STRIPPED("bark_stripped", 29, Kind.AREA, 1, 0),
    BLOCK_PLACED("block_placed", 30, Kind.AREA, 1, 0),
    BLOCK_BROKEN("block_broken", 31, Kind.AREA, 1, 0),
    PLAYER_FLYING("player_flying", 32, Kind.AREA, 1, 0),
    FIREWORK_USED("firework_used", 33, Kind.AREA, 1, 0),
    COW_MILKED("cow_milked", 34, Kind.AREA, 1, 0);

    /** Ambient conditions with a non-zero weight, i.e. those that can be picked at random. */
    public static final List<DialogueCondition> AMBIENT_POOL = Arrays.stream(values())
            .filter(c -> c.kind == Kind.AMBIENT && c.weight > 0)
            .toList();

    /** Every ambient condition. */
    public static final List<DialogueCondition> AMBIENT = Arrays.stream(values())
            .filter(c -> c.kind == Kind.AMBIENT)
            .toList();

    public enum Kind
    {
        /** Shown while the mob is wandering about by itself. */
        AMBIENT,
        /** About the mob's own reaction to something. */
        SELF,
        /** About something in the world around the mob. */
        AREA
    }

    private final String id;
    /**
     * Wire number, kept apart from the ordinal. The numbers 0 to 34 are each used once, not in
     * declaration order (TARGET is 1, RAIN is 3), so reordering the constants does not change what
     * is sent, but changing a number does. The next free number is 35.
     */
    private final int networkId;
    private final Kind kind;
    /**
     * Priorities are not unique. SELF uses 1 to 3 and every AREA condition shares 1, so ties
     * between area reactions are normal.
     */
    private final int priority;
    private final int weight;

    DialogueCondition(String id, int networkId, Kind kind, int priority, int weight)
    {
        this.id = id;
        this.networkId = networkId;
        this.kind = kind;
        this.priority = priority;
        this.weight = weight;
    }

    public String id()
    {
        return id;
    }

    public int networkId()
    {
        return networkId;
    }

    public Kind kind()
    {
        return kind;
    }

    /** Priority of this condition; ambient conditions all use 0. */
    public int priority()
    {
        return priority;
    }

    /** Relative weight among ambient conditions; 0 keeps a condition out of {@link #AMBIENT_POOL}. */
    public int weight()
    {
        return weight;
    }

    /**
     * True for both SELF and AREA conditions.
     */
    public boolean isReaction()
    {
        return kind != Kind.AMBIENT;
    }

    /** Looks up a condition by its dialogue id, or null if none matches. */
    @Nullable
    public static DialogueCondition byId(String id)
    {
        // Exact, case-sensitive match. A null id equals nothing here, so it returns null instead
        // of throwing. If two constants shared an id, the first declared would win.
        for (DialogueCondition condition : values())
        {
            if (condition.id.equals(id))
            {
                return condition;
            }
        }
        return null;
    }

    /** The id used on the wire; stable regardless of declaration order. */
    @Nullable
    public static DialogueCondition byNetworkId(int networkId)
    {
        // Any number outside 0 to 34, including a negative one, gives null, so a caller must
        // handle an unknown condition.
        for (DialogueCondition condition : values())
        {
            if (condition.networkId == networkId)
            {
                return condition;
            }
        }
        return null;
    }
}
