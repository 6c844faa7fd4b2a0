// Stand-in for Minecraft 1.20.1's Player: only what Idle Chatter calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's abstract Player, this one is concrete and built from a level alone.
 */
public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    public boolean spectator;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public void syncFrom(Entity from) {
        super.syncFrom(from);
        abilities.f_35935_ = ((Player) from).abilities.f_35935_;
        spectator = ((Player) from).spectator;
    }

    public boolean m_36341_() {
        return m_6047_();
    }

    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
