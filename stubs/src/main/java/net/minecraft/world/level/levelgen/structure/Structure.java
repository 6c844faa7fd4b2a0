// Stand-in for Minecraft 1.20.1's Structure: only what Idle Chatter calls.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
