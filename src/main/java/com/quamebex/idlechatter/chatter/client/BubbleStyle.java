package com.quamebex.idlechatter.chatter.client;

import com.quamebex.idlechatter.IdleChatterMod;

import net.minecraft.resources.ResourceLocation;

/**
 * The nine-slice layout of a bubble texture. All source-pixel coordinates are in texel space.
 */
public record BubbleStyle(
    ResourceLocation texture,
    int textureWidth, int textureHeight,
    /** Corner size in texels. */
    int corner,
    Region topLeft, Region topRight, Region bottomLeft, Region bottomRight,
    /** One-texel stretch sources for the four straight edges: top, bottom, left, right. */
    Region edgeTop, Region edgeBottom, Region edgeLeft, Region edgeRight,
    /** One-texel stretch source for the middle. */
    Region fill,
    /** Source region of the tail. */
    Region tail,
    /** Rows of the tail that overlap the frame. */
    int tailOverlap,
    /** Inner text padding in texels. */
    int paddingX, int paddingY,
    /** Frame border thickness in texels. */
    int borderX, int borderY,
    /** Text units per texel. */
    float unitsPerTexel,
    /** Text color as ARGB. */
    int textColor) {
    /**
     * A texel-space source rectangle.
     */
    public record Region(int x, int y, int width, int height) {}

    /**
     * A laid-out page: total texel size plus tail anchor.
     */
    public record Layout(int width, int height, int tailX) {}

    /**
     * Regions index into a 96x96 texture. Each corner region is 10x10, matching corner = 10, and
     * the edge and fill sources are one texel thick.
     */
    public static final BubbleStyle DEFAULT = new BubbleStyle(
        new ResourceLocation(IdleChatterMod.MODID, "textures/speech/bubble.png"),
        96, 96,
        10,
        new Region(16, 16, 10, 10),  // top-left corner
        new Region(70, 16, 10, 10),  // top-right corner
        new Region(16, 70, 10, 10),  // bottom-left corner
        new Region(70, 70, 10, 10),  // bottom-right corner
        new Region(50, 16, 1, 10),   // top edge
        new Region(50, 70, 1, 10),   // bottom edge
        new Region(16, 66, 10, 1),   // left edge
        new Region(70, 66, 10, 1),   // right edge
        new Region(50, 50, 1, 1),    // fill
        new Region(32, 77, 16, 19),  // tail
        3,
        4, 3,
        4, 3,
        0.5f,
        0xFF190A00
    );

    /**
     * The tail's height without the rows overlapping the frame.
     */
    public int tailHeight() {
        // For DEFAULT: 19 - 3 = 16 rows below the frame.
        return tail.height() - tailOverlap;
    }

    /**
     * Page size in texels and the tail's position for the given text dimensions: the frame adds border and padding
     * and never drops below the corners plus the tail's width.
     */
    public Layout layout(float textWidth, float textHeight) {
        // Text units convert to texels, then border and padding are added on both sides. For
        // DEFAULT, 40 units wide gives 80 + 2*(4+4) = 96, and 17 units high gives 34 + 2*(3+3) =
        // 46.
        int width = Math.round(textWidth / unitsPerTexel) + 2 * (borderX + paddingX);
        int height = Math.round(textHeight / unitsPerTexel) + 2 * (borderY + paddingY);
        // The width keeps room for both corners plus the tail (DEFAULT: 2*10 + 16 = 36). The
        // height keeps room for two corners (20).
        width = Math.max(width, 2 * corner + tail.width());
        height = Math.max(height, 2 * corner);
        // 97 becomes 98 and 96 stays 96, so width / 2 is exact. For a width of 96 and DEFAULT,
        // tailX = 48 - 8 = 40.
        width = (width + 1) & ~1; // round up to an even width
        return new Layout(width, height, width / 2 - tail.width() / 2);
    }
}
