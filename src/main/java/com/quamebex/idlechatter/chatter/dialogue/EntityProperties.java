package com.quamebex.idlechatter.chatter.dialogue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.Nullable;

/**
 * Named, entity-derived properties that dialogue selectors (see
 * {@link JsonDialogueProvider}) can match on. Registering a reader here is all
 * it takes for data files to gain a {@code name=value} selector, e.g.:
 *
 * <pre>{@code
 * EntityProperties.register("variant",
 *         entity -> entity instanceof Cat cat ? BuiltInRegistries.CAT_VARIANT
 *                 .getKey(cat.getVariant()).toString() : null);
 * }</pre>
 *
 * Readers return the canonical string form of the property, or null when the
 * entity doesn't have it (the selector then simply doesn't match).
 */
public final class EntityProperties {
    /**
     * Readers must return the lower-case canonical form that normalize produces, because read
     * values are compared as is. For example, the level reader gives "2", so a file value "02"
     * never matches.
     */
    private static final Map<String, Function<LivingEntity, String>> PROPERTIES = new ConcurrentHashMap<>();

    static {
        // Built-ins are registered at class load; a later register with the same name replaces
        // them.
        register("profession", entity -> {
            if (entity instanceof Villager villager) {
                return BuiltInRegistries.f_256735_.m_7981_(villager.m_7141_().m_35571_()).toString();
            }
            return null;
        });
        register("level", entity -> entity instanceof Villager villager
                ? Integer.toString(villager.m_7141_().m_35576_())
                : null);
        // Never null, so a "baby" term can match any living entity.
        register("baby", entity -> Boolean.toString(entity.m_6162_()));
    }

    private EntityProperties() {}

    /** Register a readable property. {@code name} is the selector key data files use. */
    public static void register(String name, Function<LivingEntity, String> reader) {
        // Register properties before dialogue files are parsed: an unknown name rejects the whole
        // selector at parse time. ConcurrentHashMap rejects a null name or reader.
        PROPERTIES.put(name, reader);
    }

    public static boolean isKnown(String name) {
        return PROPERTIES.containsKey(name);
    }

    /** Null when {@code name} is unknown or {@code entity} lacks the property. */
    @Nullable
    public static String read(String name, LivingEntity entity) {
        Function<LivingEntity, String> reader = PROPERTIES.get(name);
        return reader == null ? null : reader.apply(entity);
    }

    /**
     * Canonical form of a raw selector value from a data file: trimmed and
     * lower-cased. A bare {@code profession} value gets the {@code minecraft:}
     * namespace so {@code librarian} works as a value.
     */
    public static String normalize(String name, String value) {
        String canonical = value.trim().toLowerCase();
        // For example, " Librarian " becomes "minecraft:librarian", while "mymod:smith" is kept as
        // is. Other properties never get a namespace.
        if (name.equals("profession") && !canonical.contains(":")) {
            return "minecraft:" + canonical;
        }
        return canonical;
    }
}
