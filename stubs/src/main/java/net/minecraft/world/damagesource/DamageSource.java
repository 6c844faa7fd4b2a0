// Stand-in for Minecraft 1.20.1's DamageSource: only what Idle Chatter calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity attacker) {
    public Entity m_7639_() {
        return attacker;
    }
}
