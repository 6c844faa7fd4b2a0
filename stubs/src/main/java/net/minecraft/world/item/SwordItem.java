// Stand-in for Minecraft 1.20.1's SwordItem: only what Idle Chatter calls.
package net.minecraft.world.item;

public class SwordItem extends Item {
}
