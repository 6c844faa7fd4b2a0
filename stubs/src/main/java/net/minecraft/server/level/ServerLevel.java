// Stand-in for Minecraft 1.20.1's ServerLevel: only what Idle Chatter calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    /** The areas covered by villages. */
    public final List<AABB> villages = new ArrayList<>();

    public ServerLevel(long seed) {
        super(false, seed, null);
    }

    public StructureManager m_215010_() {
        return new StructureManager(villages);
    }
}
