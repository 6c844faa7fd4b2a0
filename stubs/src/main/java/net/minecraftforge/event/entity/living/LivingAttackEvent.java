// Stand-in for Forge 47's LivingAttackEvent: only what Idle Chatter calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** An entity is about to be attacked. */
public class LivingAttackEvent extends LivingEvent {
    public LivingAttackEvent(LivingEntity entity) {
        super(entity);
    }
}
