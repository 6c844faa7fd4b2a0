// Stand-in for Minecraft 1.20.1's BaseFireBlock: only what Idle Chatter calls.
package net.minecraft.world.level.block;

public class BaseFireBlock extends Block {
}
