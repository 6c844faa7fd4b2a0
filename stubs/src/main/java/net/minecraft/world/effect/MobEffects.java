// Stand-in for Minecraft 1.20.1's MobEffects: only what Idle Chatter calls.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19594_ = new MobEffect();
    public static final MobEffect f_19595_ = new MobEffect();

    private MobEffects() {}
}
