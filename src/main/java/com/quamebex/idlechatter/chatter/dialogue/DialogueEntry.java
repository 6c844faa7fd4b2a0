package com.quamebex.idlechatter.chatter.dialogue;

import java.util.List;

/**
 * One authored line. A line is either one bubble — built from a plain JSON
 * string — or several bubbles shown one at a time, built from a JSON array.
 *
 * @param pages the text of each bubble, in order — never empty
 */
public record DialogueEntry(List<String> pages) {
    public DialogueEntry {
        // The list is copied before the check, so later edits to the caller's list cannot empty
        // the entry. A null element throws here.
        pages = List.copyOf(pages);
        if (pages.isEmpty()) {
            throw new IllegalArgumentException("A dialogue entry needs at least one page");
        }
    }

    /** An entry with the given pages, in order. */
    public static DialogueEntry of(String... pages) {
        // With no arguments this throws from the constructor.
        return new DialogueEntry(List.of(pages));
    }
}
