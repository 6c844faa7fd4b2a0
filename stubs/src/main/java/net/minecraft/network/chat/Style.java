// Stand-in for Minecraft 1.20.1's Style: only what Idle Chatter calls.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
