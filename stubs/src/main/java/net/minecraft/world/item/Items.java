// Stand-in for Minecraft 1.20.1's Items: only what Idle Chatter calls.
package net.minecraft.world.item;

/**
 * Eight items only, where Minecraft's Items holds hundreds.
 */
public final class Items {
    public static final Item AIR = new Item();
    public static final Item STICK = new Item();
    public static final Item f_42406_ = new Item();
    public static final Item f_42446_ = new Item();
    public static final Item f_42688_ = new Item();
    public static final Item IRON_HOE = new HoeItem();
    public static final Item BOW = new ProjectileWeaponItem();
    public static final Item SHEARS = new ShearsItem();

    private Items() {}
}
