// Stand-in for Minecraft 1.20.1's MobEffectInstance: only what Idle Chatter calls.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect) {
    public MobEffect m_19544_() {
        return effect;
    }
}
