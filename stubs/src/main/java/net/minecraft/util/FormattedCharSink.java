// Stand-in for Minecraft 1.20.1's FormattedCharSink: only what Idle Chatter calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
