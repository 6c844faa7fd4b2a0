// Stand-in for Minecraft 1.20.1's MobEffect: only what Idle Chatter calls.
package net.minecraft.world.effect;

public class MobEffect {
}
