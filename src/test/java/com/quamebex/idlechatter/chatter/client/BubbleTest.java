/*
 * Checks how SpeechBubble turns a dialogue entry into timed pages and how a bubble is drawn over
 * its mob. The first test follows wrapping, splitting into pages, the character cut with "...",
 * display time by length, the gap between pages and the fade alpha. The second test starts a HURT
 * bubble through SpeechManager and renders the villager's client copy. It inspects the render
 * type, the quads and the text lines, then changes the name tag, see-through setting and distance
 * limit. ChatterConfig fields are assigned directly between steps, and each later step depends on
 * them.
 */
package com.quamebex.idlechatter.chatter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.quamebex.idlechatter.Worlds;
import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueEntry;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class BubbleTest {
    @TempDir
    Path dir;

    /**
     * Joins lines with "/" so the assertions show where wrapping broke the text.
     */
    private static String text(SpeechBubble.Page page) {
        return page.lines().stream().map(FormattedCharSequence::plain).collect(Collectors.joining("/"));
    }

    @Test
    void textIsWrappedSplitCutAndTimed() throws Exception {
        // Uses the Font held in f_91062_ after loading, so wrapping is measured with the host's
        // own font.
        Font font = Worlds.sure(dir).minecraft.f_91062_;
        SpeechBubble bubble = SpeechBubble.create(1, DialogueCondition.RANDOM,
                DialogueEntry.of("The quick brown fox jumps over the lazy dog", "Hm."), font, BubbleStyle.DEFAULT);
        SpeechBubble.Page first = bubble.pageAt(0);
        // Three wrapped lines fill the first page, so the rest of the sentence moves to a second
        // page.
        assertEquals("The quick/brown fox/jumps over the", text(first));
        // pageAt takes ticks since the bubble started, and the next page begins pageGapTicks after
        // the previous one ends.
        SpeechBubble.Page second = bubble.pageAt(first.endTick() + ChatterConfig.pageGapTicks);
        assertEquals("lazy dog", text(second));
        // Display time is 50 base ticks plus 1.5 per character. "lazy dog" has 8 characters, which
        // gives 62.
        assertEquals(50 + 8 * 1.5, second.endTick() - second.startTick());
        assertEquals(first.endTick() + 4, second.startTick());
        // A page's end tick is exclusive: at that tick the gap has begun and no page shows.
        assertEquals(null, bubble.pageAt(first.endTick()));
        SpeechBubble.Page third = bubble.pageAt(second.endTick() + 4);
        assertEquals("Hm.", text(third));
        // "Hm." has 3 characters: 50 + 4.5 gives 54.5, which is asserted as 55.
        assertEquals(55, third.endTick() - third.startTick());
        assertEquals(new BubbleStyle.Layout(36, 30, 10), BubbleStyle.DEFAULT.layout(10, 9));
        // A fractional text width of 11.5 still produces the whole layout width 40.
        assertEquals(40, BubbleStyle.DEFAULT.layout(11.5F, 9).width());

        // The 35-character line exceeds the 20-character limit, so it is cut and ends in "...".
        ChatterConfig.maxCharacters = 20;
        // The 60-tick cap overrides the length-based time, which for the cut text would be well
        // over 60.
        ChatterConfig.maxDisplayTicks = 60;
        bubble = SpeechBubble.create(1, DialogueCondition.RANDOM,
                DialogueEntry.of("This sentence is longer than twenty", "Dropped."), font, BubbleStyle.DEFAULT);
        assertEquals("This sentence/is...", text(bubble.pageAt(0)));
        assertEquals(60, bubble.pageAt(0).endTick());
        // The second entry, "Dropped.", does not appear after the usual 4-tick gap.
        assertEquals(null, bubble.pageAt(60 + 4));

        // Alpha rises linearly over the first 40 ticks, reaching 0.5 at tick 20, and falls
        // linearly over the last 40, reaching 0.5 at 62 and 0 at the end tick 82.
        ChatterConfig.baseDisplayTicks = 10;
        ChatterConfig.fadeTicks = 40;
        SpeechBubble.Page page = SpeechBubble.create(1, DialogueCondition.RANDOM, DialogueEntry.of("Hi"), font,
                BubbleStyle.DEFAULT).pageAt(0);
        assertEquals(82, page.endTick());
        assertEquals(0.0F, page.alpha(0));
        assertEquals(0.5F, page.alpha(20));
        assertEquals(1.0F, page.alpha(41));
        assertEquals(0.5F, page.alpha(62));
        assertEquals(0.0F, page.alpha(82));
    }

    /**
     * Renders the client copy of the mob, because bubbles belong to client entities.
     */
    private static MultiBufferSource.BufferSource draw(GameHost host, LivingEntity mob) {
        return host.render(host.client(mob));
    }

    @Test
    void bubblesAreDrawnOverTheirMob() throws Exception {
        // Idle chatter is off, so the HURT bubble triggered below is the only one.
        GameHost host = Worlds.load(dir, "[idle]\nenabled = false\n[reactions]\nchance = 1.0\n", List.of(), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        host.tick();
        // Calls onServerTrigger directly, as if a server message had arrived, with no third
        // argument.
        SpeechManager.get().onServerTrigger(DialogueCondition.HURT, villager.m_19879_(), null);
        // At age 0 the bubble's alpha is 0, so nothing is drawn yet.
        assertTrue(draw(host, villager).buffers.isEmpty()); // still faded out
        // Ten ticks later the vertices are fully opaque, alpha 255, so the default fade-in has
        // finished.
        Worlds.ticks(host, 10);

        MultiBufferSource.BufferSource drawn = draw(host, villager);
        RenderType.CompositeRenderType type = (RenderType.CompositeRenderType) drawn.buffers.keySet().iterator().next();
        // With see-through walls at their default, the type named "on_top" draws with an "always"
        // depth test.
        assertEquals("idlechatter_bubble_on_top", type.toString());
        assertEquals("always", type.state.depthTest.toString());
        assertEquals(BubbleStyle.DEFAULT.texture(), type.state.texture.texture);
        List<BufferBuilder.Vertex> vertices = drawn.buffers.get(type).vertices;
        // 48 vertices at four per quad: the bubble is built from 12 quads.
        assertEquals(12 * 4, vertices.size());
        // Vertex positions are relative to the viewer's eyes, so the head height is shifted by the
        // player's eye y before the comparison.
        double head = villager.y + villager.m_20206_() - host.player.m_146892_().y(); // above the head, seen from the eyes
        assertTrue(vertices.stream().allMatch(v -> v.alpha() == 255 && v.y() > head));
        MultiBufferSource.DrawnText line = drawn.texts.get(0);
        assertEquals(List.of("Ouch! Stop", "that!"), drawn.texts.stream().map(MultiBufferSource.DrawnText::text).toList());
        // Each line is centred: its x is minus half its width, measured with the same font.
        assertEquals(-host.minecraft.f_91062_.m_92724_(FormattedCharSequence.forward("Ouch! Stop")) / 2f, line.x());
        assertEquals(0xFF190A00, line.color());
        assertEquals(Font.DisplayMode.SEE_THROUGH, line.mode());

        float low = (float) vertices.stream().mapToDouble(BufferBuilder.Vertex::y).min().orElseThrow();
        villager.customName = "Bob";
        villager.customNameVisible = true;
        // Two changes take effect from the next tick: a visible custom name and see-through walls
        // turned off.
        ChatterConfig.seeThroughWalls = false;
        host.tick();
        drawn = draw(host, villager);
        type = (RenderType.CompositeRenderType) drawn.buffers.keySet().iterator().next();
        // See-through walls off gives a "<=" depth test and draws the text in POLYGON_OFFSET mode.
        assertEquals("<=", type.state.depthTest.toString());
        assertEquals(Font.DisplayMode.POLYGON_OFFSET, drawn.texts.get(0).mode());
        float raised = (float) drawn.buffers.get(type).vertices.stream().mapToDouble(BufferBuilder.Vertex::y).min().orElseThrow();
        // A visible name tag raises the bubble's lowest vertex by 0.3.
        assertEquals(0.3F, raised - low, 1e-4);

        // The villager stands 4 blocks away along z, so a 4.0 limit already excludes it and
        // nothing is drawn.
        ChatterConfig.maxDistance = 4.0;
        drawn = draw(host, villager);
        assertTrue(drawn.buffers.isEmpty() && drawn.texts.isEmpty());
    }
}
