// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only what Idle Chatter calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of styled characters, handed one by one to a sink. */
public interface FormattedCharSequence {
    boolean m_13731_(FormattedCharSink sink);

    static FormattedCharSequence forward(String text) {
        return sink -> {
            int[] codePoints = text.codePoints().toArray();
            for (int i = 0; i < codePoints.length; i++) {
                // The index counts code points here, not UTF-16 chars as in Minecraft.
                if (!sink.accept(i, Style.EMPTY, codePoints[i])) {
                    return false;
                }
            }
            return true;
        };
    }

    /** The characters as plain text. */
    static String plain(FormattedCharSequence sequence) {
        StringBuilder text = new StringBuilder();
        sequence.m_13731_((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }
}
