// Stand-in for Minecraft 1.20.1's StructureManager: only what Idle Chatter calls.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Matches one tag only, by given boxes rather than generated structures.
 */
public class StructureManager {
    private final List<AABB> villages;

    public StructureManager(List<AABB> villages) {
        this.villages = villages;
    }

    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        Vec3 center = Vec3.m_82512_(pos);
        return new StructureStart(tag == StructureTags.f_215889_ && villages.stream().anyMatch(box -> box.contains(center)));
    }
}
