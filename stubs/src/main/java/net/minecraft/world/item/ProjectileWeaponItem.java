// Stand-in for Minecraft 1.20.1's ProjectileWeaponItem: only what Idle Chatter calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
}
