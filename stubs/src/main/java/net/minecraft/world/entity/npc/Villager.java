// Stand-in for Minecraft 1.20.1's Villager: only what Idle Chatter calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    public VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    public void syncFrom(Entity from) {
        super.syncFrom(from);
        villagerData = ((Villager) from).villagerData;
    }

    public VillagerData m_7141_() {
        return villagerData;
    }
}
