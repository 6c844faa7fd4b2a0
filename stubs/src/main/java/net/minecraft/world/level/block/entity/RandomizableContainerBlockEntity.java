// Stand-in for Minecraft 1.20.1's RandomizableContainerBlockEntity: only what Idle Chatter calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A container such as a chest; a generated one keeps its loot table until it is first opened. */
public class RandomizableContainerBlockEntity extends BlockEntity {
    public ResourceLocation lootTable;

    @Override
    public CompoundTag m_187482_() {
        CompoundTag tag = super.m_187482_();
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.toString());
        }
        return tag;
    }
}
