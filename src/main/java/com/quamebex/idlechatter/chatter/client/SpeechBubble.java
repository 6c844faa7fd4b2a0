package com.quamebex.idlechatter.chatter.client;

import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * A speech bubble being displayed: the dialogue's pages laid out as wrapped lines on a tick timeline.
 *
 * <p>Timing lives in ticks. Each page is shown for a duration derived from its length, fading in and out; a
 * configurable gap separates consecutive pages.
 */
public final class SpeechBubble {
    /**
     * One page slice of at most {@link ChatterConfig#maxLines maxLines} wrapped lines, with its layout and display
     * window in ticks.
     */
    public record Page(List<FormattedCharSequence> lines, int[] lineWidths, float textHeight,
                       BubbleStyle.Layout layout, int startTick, int endTick) {
        /**
         * Opacity at the given time: fades in and out over {@link ChatterConfig#fadeTicks}.
         */
        public float alpha(float age) {
            // The display window is half-open, [startTick, endTick).
            if(age < startTick || age >= endTick) return 0.0f;
            int fade = ChatterConfig.fadeTicks;
            // A fade of zero or less disables fading and avoids dividing by zero.
            if(fade <= 0) return 1.0f;
            // For start 0, end 60 and fade 10: age 5 gives 0.5, age 30 gives 1 (capped), age 55
            // gives 0.5.
            return Math.min(1.0f, Math.min((age - startTick) / fade, (endTick - age) / fade));
        }
    }

    private final int entityId;
    private final DialogueCondition condition;
    private final BubbleStyle style;
    private final List<Page> pages;
    private final int totalTicks;
    private int age;

    private SpeechBubble(int entityId, DialogueCondition condition, BubbleStyle style, List<Page> pages) {
        this.entityId = entityId;
        this.condition = condition;
        this.style = style;
        this.pages = pages;
        // pages must be non-empty and in timeline order; create returns null rather than calling
        // this with no pages.
        this.totalTicks = pages.get(pages.size() - 1).endTick();
    }

    /**
     * Assembles the bubble's timeline: pages are wrapped, overshoot beyond {@link ChatterConfig#maxCharacters} is
     * truncated with an ellipsis and pages past the cap omitted, then pages exceeding {@link ChatterConfig#maxLines}
     * split across consecutive slices. Returns {@code null} if nothing survives.
     */
    @Nullable
    public static SpeechBubble create(int entityId, DialogueCondition condition, DialogueEntry entry, Font font,
                                      BubbleStyle style) {
        int maxLineWidth = ChatterConfig.maxLineWidth;
        int maxLines = ChatterConfig.maxLines;
        int charBudget = ChatterConfig.maxCharacters;

        List<Page> pages = new ArrayList<>();
        for(String raw : entry.pages()) {
            // Once the budget is spent, all later pages are dropped.
            if(charBudget <= 0) break;
            String text = raw;
            // Budget 10 and a 25-character page keep 7 characters plus "...". A budget under 3
            // leaves only "...".
            if(text.length() > charBudget)
                text = text.substring(0, Math.max(0, charBudget - 3)).stripTrailing() + "...";
            // The full raw length is charged, so after a truncation the budget reaches zero or
            // below and the loop stops.
            charBudget -= raw.length();
            List<FormattedCharSequence> lines = font.m_92923_(FormattedText.m_130775_(text), maxLineWidth);
            // split oversized pages; each slice is its own timeline entry
            for(int start = 0; start < lines.size(); start += maxLines) {
                List<FormattedCharSequence> slice = List.copyOf(
                    lines.subList(start, Math.min(lines.size(), start + maxLines)));
                int[] widths = new int[slice.size()];
                int textWidth = 0;
                int characterCount = 0;
                for(int i = 0; i < widths.length; ++i) {
                    widths[i] = font.m_92724_(slice.get(i));
                    textWidth = Math.max(textWidth, widths[i]);
                    characterCount += countCharacters(slice.get(i));
                }
                // One font.f_92710_ per line, minus one: two lines at 9 give 17.
                float textHeight = slice.size() * font.f_92710_ - 1;

                int fade = ChatterConfig.fadeTicks;
                // For example, base 40 plus 20 characters at 1.5 ticks each gives 70 ticks.
                int duration = (int) Math.round(ChatterConfig.baseDisplayTicks + characterCount * ChatterConfig.ticksPerCharacter);
                duration = Math.min(duration, ChatterConfig.maxDisplayTicks);
                // This floor is applied after the cap, so with fade 10 a page lasts at least 22
                // ticks even if maxDisplayTicks is smaller.
                duration = Math.max(duration, 2 * fade + 2); // leave room for both fades
                // The gap also separates slices of the same page.
                int startTick = pages.isEmpty() ? 0 : pages.get(pages.size() - 1).endTick() + ChatterConfig.pageGapTicks;
                pages.add(new Page(slice, widths, textHeight, style.layout(textWidth, textHeight),
                    startTick, startTick + duration));
            }
        }
        return pages.isEmpty() ? null : new SpeechBubble(entityId, condition, style, List.copyOf(pages));
    }

    /**
     * A one-element array lets the lambda update the count.
     */
    private static int countCharacters(FormattedCharSequence sequence) {
        int[] count = {0};
        sequence.m_13731_((index, charStyle, codePoint) -> {
            ++count[0];
            return true;
        });
        return count[0];
    }

    public int entityId() {
        return entityId;
    }

    public DialogueCondition condition() {
        return condition;
    }

    public BubbleStyle style() {
        return style;
    }

    public int age() {
        return age;
    }

    public void tick() {
        ++age;
    }

    /**
     * Finished once age reaches the last page's endTick.
     */
    public boolean isFinished() {
        return age >= totalTicks;
    }

    /**
     * Returns null during gaps between pages and after the last page.
     */
    @Nullable
    public Page pageAt(float age) {
        for(Page page : pages)
            if(age >= page.startTick() && age < page.endTick()) return page;
        return null;
    }
}
