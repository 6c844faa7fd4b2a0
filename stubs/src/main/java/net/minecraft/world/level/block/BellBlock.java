// Stand-in for Minecraft 1.20.1's BellBlock: only what Idle Chatter calls.
package net.minecraft.world.level.block;

public class BellBlock extends Block {
}
