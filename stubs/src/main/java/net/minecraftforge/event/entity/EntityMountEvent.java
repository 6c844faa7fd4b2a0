// Stand-in for Forge 47's EntityMountEvent: only what Idle Chatter calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Forge stores a given level; here getLevel asks the mounting entity.
 */
public class EntityMountEvent extends EntityEvent {
    private final Entity entityBeingMounted;
    private final boolean mounting;

    public EntityMountEvent(Entity entityMounting, Entity entityBeingMounted, boolean mounting) {
        super(entityMounting);
        this.entityBeingMounted = entityBeingMounted;
        this.mounting = mounting;
    }

    public Entity getEntityMounting() {
        return getEntity();
    }

    public Entity getEntityBeingMounted() {
        return entityBeingMounted;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    public boolean isMounting() {
        return mounting;
    }
}
