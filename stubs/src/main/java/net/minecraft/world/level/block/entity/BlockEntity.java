// Stand-in for Minecraft 1.20.1's BlockEntity: only what Idle Chatter calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    public CompoundTag m_187482_() {
        return new CompoundTag();
    }
}
