package com.quamebex.idlechatter.chatter.dialogue;

import com.quamebex.idlechatter.chatter.DialogueCondition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * In-process index of dialogue providers. {@link #DATA} (data-pack json) is
 * always registered; further providers can be added with {@link #register}.
 */
public final class DialogueRegistry {
    /** Data-pack lines — always registered. */
    public static final JsonDialogueProvider DATA = new JsonDialogueProvider();

    /**
     * Loops below iterate a snapshot of this copy-on-write list, so register may run on another
     * thread mid-loop. DATA stays first, which gives data-pack lines priority in select.
     */
    private static final List<DialogueProvider> PROVIDERS = new CopyOnWriteArrayList<>(List.of(DATA));

    private DialogueRegistry() {}

    /** Register an external provider. */
    public static void register(DialogueProvider provider) {
        // There is no duplicate check; a provider registered twice is consulted twice.
        PROVIDERS.add(provider);
    }

    /** Union: true if any provider holds lines for this mob and condition. */
    public static boolean canSpeak(EntityType<?> entityType, DialogueCondition condition) {
        for (DialogueProvider provider : PROVIDERS) {
            if (provider.canSpeak(entityType, condition)) {
                return true;
            }
        }
        return false;
    }

    /** Entity-aware {@link #canSpeak(EntityType, DialogueCondition)}. */
    public static boolean canSpeak(LivingEntity entity, DialogueCondition condition) {
        for (DialogueProvider provider : PROVIDERS) {
            // Both checks must hold for the same provider. The type check filters cheaply before
            // any selector matching.
            if (provider.canSpeak(entity.m_6095_(), condition) && provider.canSpeak(entity, condition)) {
                return true;
            }
        }
        return false;
    }

    /** True if any ambient flavor condition has lines for this mob — pool-free. */
    public static boolean canSpeakAmbient(EntityType<?> entityType) {
        // This works at type level only and ignores selectors, so it can be true for an entity
        // that no ambient line matches.
        for (DialogueCondition condition : DialogueCondition.AMBIENT) {
            if (canSpeak(entityType, condition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A line for {@code condition}, chosen by the first provider that can
     * produce one for this entity (registration order; built-in data pack first).
     */
    @Nullable
    public static DialogueEntry select(LivingEntity entity, DialogueCondition condition, RandomSource random) {
        for (DialogueProvider provider : PROVIDERS) {
            if (provider.canSpeak(entity.m_6095_(), condition) && provider.canSpeak(entity, condition)) {
                // canSpeak being true does not guarantee a line, so a null here falls through to
                // the next provider.
                DialogueEntry entry = provider.select(entity, condition, random);
                if (entry != null) {
                    return entry;
                }
            }
        }
        return null;
    }
}
