// Stand-in for Minecraft 1.20.1's HoeItem: only what Idle Chatter calls.
package net.minecraft.world.item;

public class HoeItem extends Item {
}
