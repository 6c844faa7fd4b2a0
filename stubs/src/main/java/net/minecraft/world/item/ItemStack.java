// Stand-in for Minecraft 1.20.1's ItemStack: only what Idle Chatter calls.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item m_41720_() {
        return item;
    }

    /**
     * Only air is empty here; Minecraft also counts a stack of zero items as empty.
     */
    public boolean m_41619_() {
        return item == Items.AIR;
    }

    public boolean m_150930_(Item other) {
        return item == other;
    }
}
