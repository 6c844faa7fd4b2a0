// Stand-in for Minecraft 1.20.1's Sheep: only what Idle Chatter calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Sheep extends Mob {
    public boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public boolean m_6220_() {
        return m_6084_() && !sheared && !m_6162_();
    }
}
