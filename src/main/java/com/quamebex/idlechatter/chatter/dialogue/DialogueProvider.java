package com.quamebex.idlechatter.chatter.dialogue;

import com.quamebex.idlechatter.chatter.DialogueCondition;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A source of dialogue lines, registered through {@link DialogueRegistry}.
 * All registered providers are consulted; any one of them holding a line is
 * enough for a mob to speak.
 */
public interface DialogueProvider {
    /** Whether this provider holds at least one line for {@code condition} — pool-free. */
    boolean canSpeak(EntityType<?> entityType, DialogueCondition condition);

    /** Variant-aware refinement of {@link #canSpeak} for a specific living entity. */
    default boolean canSpeak(LivingEntity entity, DialogueCondition condition) {
        // This default ignores the entity's state, so a provider that doesn't override it answers
        // per type only. Override it when lines depend on the entity.
        return canSpeak(entity.m_6095_(), condition);
    }

    /** A line for {@code condition}, applicable to {@code entity}, or null if none. */
    @Nullable
    DialogueEntry select(LivingEntity entity, DialogueCondition condition, RandomSource random);
}
