package com.quamebex.idlechatter.chatter.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.quamebex.idlechatter.chatter.ChatterConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Draws the active speech bubble of a mob above its head: a 9-slice sprite with a tail, followed
 * by the page text, both under a camera-facing transform like vanilla name tags.
 */
public final class SpeechRenderer {
    /** Extra height added when the mob's name tag is shown. */
    private static final float NAME_TAG_CLEARANCE = 0.3f;

    private SpeechRenderer() {}

    public static void render(LivingEntity entity, SpeechBubble bubble, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffers) {
        Minecraft minecraft = Minecraft.m_91087_();

        // Same maxDistance cap the manager applies when starting bubbles, compared squared.
        double cap = ChatterConfig.maxDistance;
        if (entity.m_20145_() || minecraft.m_91290_().m_114471_(entity) > cap * cap) {
            return;
        }

        // partialTick blends between ticks, so fades and page changes move at frame rate.
        float time = bubble.age() + partialTick;
        SpeechBubble.Page page = bubble.pageAt(time);
        if (page == null) {
            return;
        }

        int alpha = Math.round(255f * page.alpha(time));
        // Font treats a colour whose alpha is below 4 as fully opaque, so a fading line would
        // flash solid instead of vanishing.
        if (alpha < 4) {
            return;
        }

        BubbleStyle style = bubble.style();
        float height = entity.m_20206_() + (float) ChatterConfig.heightOffset;
        // Make room for a visible name tag.
        if (entity.m_8077_() && entity.m_6052_()) {
            height += NAME_TAG_CLEARANCE;
        }
        float scale = (float) ChatterConfig.scale;

        // Every early return comes before this push, so the push and pop below always pair up.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, height, 0.0F);
        poseStack.m_252781_(minecraft.m_91290_().m_253208_());
        // Negating x and y as vanilla name tags do makes +y run down the screen and keeps text
        // unmirrored. That is why the bubble's top is negative.
        poseStack.m_85841_(-scale, -scale, scale);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Sprite and text use matching depth modes, so the text never shows through walls while
        // its panel is hidden, or the other way round.
        if (ChatterConfig.seeThroughWalls) {
            drawBubble(buffers.m_6299_(BubbleRenderTypes.onTop(style.texture())), pose, style, page.layout(), alpha);
            drawText(minecraft.f_91062_, buffers, pose, style, page, alpha, Font.DisplayMode.SEE_THROUGH);
        } else {
            drawBubble(buffers.m_6299_(RenderType.m_110497_(style.texture())), pose, style, page.layout(), alpha);
            drawText(minecraft.f_91062_, buffers, pose, style, page, alpha, Font.DisplayMode.POLYGON_OFFSET);
        }
        poseStack.m_85849_();
    }

    /** The full 9-slice plus tail, drawn as textured quads. */
    private static void drawBubble(VertexConsumer out, Matrix4f pose, BubbleStyle style, BubbleStyle.Layout layout,
                                   int alpha) {
        int c = style.corner();
        int w = layout.width();
        int h = layout.height();
        // With width 40, height 30 and tailHeight 6: left -20, right 20, top -36, bottom -6.
        int left = -w / 2;             // centered horizontally on the entity
        int top = -(h + style.tailHeight()); // the tail's tip sits on the name-tag anchor
        int right = left + w;
        int bottom = top + h;

        BubbleStyle.Region tail = style.tail();
        int tailL = left + layout.tailX();
        int tailR = tailL + tail.width();

        // corners
        quad(out, pose, style, style.topLeft(), left, top, left + c, top + c, alpha);
        quad(out, pose, style, style.topRight(), right - c, top, right, top + c, alpha);
        quad(out, pose, style, style.bottomLeft(), left, bottom - c, left + c, bottom, alpha);
        quad(out, pose, style, style.bottomRight(), right - c, bottom - c, right, bottom, alpha);

        // edges, stretched along their long axis
        quad(out, pose, style, style.edgeTop(), left + c, top, right - c, top + c, alpha);
        quad(out, pose, style, style.edgeLeft(), left, top + c, left + c, bottom - c, alpha);
        quad(out, pose, style, style.edgeRight(), right - c, top + c, right, bottom - c, alpha);

        BubbleStyle.Region edgeBottom = style.edgeBottom();
        // The bottom edge is split around the tail. The pieces to its left and right are full
        // height.
        quad(out, pose, style, edgeBottom, left + c, bottom - c, tailL, bottom, alpha);
        quad(out, pose, style, edgeBottom, tailR, bottom - c, right - c, bottom, alpha);
        // the bottom edge above the tail, cut short where the tail overlaps it
        quad(out, pose, style, edgeBottom, edgeBottom.height() - style.tailOverlap(), tailL, bottom - c, tailR,
                bottom - style.tailOverlap(), alpha);

        // fill, then the tail
        quad(out, pose, style, style.fill(), left + c, top + c, right - c, bottom - c, alpha);
        // The tail is drawn last, after the fill, and starts tailOverlap rows above the bottom so
        // it joins the panel without a seam.
        quad(out, pose, style, tail, tailL, bottom - style.tailOverlap(), tailR,
                bottom - style.tailOverlap() + tail.height(), alpha);
    }

    /** Draws the page's lines, each centered horizontally. */
    private static void drawText(Font font, MultiBufferSource buffers, Matrix4f pose, BubbleStyle style, SpeechBubble.Page page, int alpha, Font.DisplayMode displayMode) {
        BubbleStyle.Layout layout = page.layout();
        float upx = style.unitsPerTexel();
        // Center the text block vertically in the panel.
        float y = -(layout.height() + style.tailHeight()) * upx + (layout.height() * upx - page.textHeight()) / 2f;
        // The fade alpha goes in the top byte, replacing any alpha in the style's text colour.
        int color = (alpha << 24) | (style.textColor() & 0xFFFFFF);
        for (int i = 0; i < page.lines().size(); i++) {
            float x = -page.lineWidths()[i] / 2f;
            // 15728880 is 0xF000F0, the same full-bright light the sprite vertices use.
            font.m_272191_(page.lines().get(i), x, y + i * font.f_92710_, color, false, pose, buffers, displayMode, 0, 15728880);
        }
    }

    private static void quad(VertexConsumer out, Matrix4f pose, BubbleStyle style, BubbleStyle.Region src, int x0, int y0, int x1, int y1, int alpha) {
        quad(out, pose, style, src, src.height(), x0, y0, x1, y1, alpha);
    }

    /**
     * @param srcHeight how many source rows to sample from the top of the region, possibly less
     *        than {@link BubbleStyle.Region#height()}.
     */
    private static void quad(VertexConsumer out, Matrix4f pose, BubbleStyle style, BubbleStyle.Region src, int srcHeight, int x0, int y0, int x1, int y1, int alpha) {
        // Empty or inverted rectangles emit no vertices, e.g. a bottom-edge piece left with no
        // width when the tail reaches a corner.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        float upx = style.unitsPerTexel();
        float px0 = x0 * upx;
        float py0 = y0 * upx;
        float px1 = x1 * upx;
        float py1 = y1 * upx;
        // UVs of the exact source sub-rectangle.
        float us0 = (float) src.x() / style.textureWidth();
        float vs0 = (float) src.y() / style.textureHeight();
        float us1 = (float) (src.x() + src.width()) / style.textureWidth();
        float vs1 = (float) (src.y() + srcHeight) / style.textureHeight();
        // Four consecutive vertices make one quad; they must stay in this order around the
        // rectangle.
        vertex(out, pose, px0, py0, us0, vs0, alpha); // top-left
        vertex(out, pose, px0, py1, us0, vs1, alpha); // bottom-left
        vertex(out, pose, px1, py1, us1, vs1, alpha); // bottom-right
        vertex(out, pose, px1, py0, us1, vs0, alpha); // top-right
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, float x, float y, float u, float v, int alpha) {
        out.m_252986_(pose, x, y, 0f)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_85969_(0xF000F0) // full bright
                .m_5752_();
    }
}
