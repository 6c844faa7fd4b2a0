// Stand-in for Minecraft 1.20.1's LivingEntity: only what Idle Chatter calls.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float health = 20.0F;
    public BlockPos sleepingPos;
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;
    public boolean baby, fallFlying;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void syncFrom(Entity from) {
        super.syncFrom(from);
        LivingEntity living = (LivingEntity) from;
        health = living.health;
        sleepingPos = living.sleepingPos;
        mainHand = living.mainHand;
        offHand = living.offHand;
        baby = living.baby;
        fallFlying = living.fallFlying;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> m_21257_() {
        return Optional.ofNullable(sleepingPos);
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /** Clear sight from eye to eye: no block on the segment between them, within 128 blocks. */
    public boolean m_142582_(Entity other) {
        // The range here is measured between feet positions and excludes exactly 128 blocks, while
        // the game measures eye to eye and still allows 128.
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128 * 128
                && m_9236_().isClear(m_146892_(), other.m_146892_());
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public boolean m_6162_() {
        return baby;
    }
}
