// Stand-in for Minecraft 1.20.1's ShearsItem: only what Idle Chatter calls.
package net.minecraft.world.item;

public class ShearsItem extends Item {
}
