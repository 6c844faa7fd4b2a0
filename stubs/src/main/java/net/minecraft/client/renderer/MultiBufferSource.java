// Stand-in for Minecraft 1.20.1's MultiBufferSource: only what Idle Chatter calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Text that a {@link Font} drew into a buffer source. */
    record DrawnText(String text, float x, float y, int color, Font.DisplayMode mode) {
    }

    /** One recording buffer per render type, and the text drawn. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        public final List<DrawnText> texts = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Kept and never drawn; Minecraft's draws on endBatch.
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }
    }
}
