// Stand-in for Minecraft 1.20.1's Font: only what Idle Chatter calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** Fixed metrics: 6 px a glyph, 4 px a space, 9 px a line. */
public class Font {
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    public final int f_92710_ = 9;

    private static int width(String text) {
        return text.codePoints().map(c -> c == ' ' ? 4 : 6).sum();
    }

    /** Wraps at spaces to {@code maxWidth}; a word longer than a line is broken. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = "";
        // Styles are lost: the text is split as a plain string, unlike Minecraft's Font, which
        // keeps them when wrapping.
        for (String word : text.getString().split(" +")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (width(joined) <= maxWidth) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            line = word;
            while (width(line) > maxWidth) {
                int cut = 1;
                while (width(line.substring(0, cut + 1)) <= maxWidth) {
                    cut++;
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines.stream().map(FormattedCharSequence::forward).toList();
    }

    public int m_92724_(FormattedCharSequence text) {
        return width(FormattedCharSequence.plain(text));
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // This only records the text for a BufferSource, while Minecraft's Font draws glyph quads.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            source.texts.add(new MultiBufferSource.DrawnText(FormattedCharSequence.plain(text), x, y, color, mode));
        }
        return (int) x + m_92724_(text);
    }
}
