// Stand-in for Minecraft 1.20.1's RenderType: only what Idle Chatter calls.
package net.minecraft.client.renderer;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Function<ResourceLocation, RenderType> TEXT = Util.m_143827_(texture ->
            m_173215_("text", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_()
                            .m_173292_(f_173086_)
                            .m_173290_(new TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_)
                            .m_110671_(f_110152_)
                            .m_110691_(false)));

    /**
     * The format, mode, buffer size and both flags are dropped here, while the game's RenderType
     * keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    /** Text and text-like quads, depth-tested. */
    public static RenderType m_110497_(ResourceLocation texture) {
        return TEXT.apply(texture);
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static final class CompositeRenderType extends RenderType {
        public final CompositeState state;

        private CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // Setup and clear do nothing in this stub, while the game's composite type applies and
            // clears its state's shards.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }
    }

    public static final class CompositeState {
        public TextureStateShard texture;
        public DepthTestStateShard depthTest = LEQUAL_DEPTH_TEST;
        public WriteMaskStateShard writeMask;
        public boolean outline;

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private final CompositeState state = new CompositeState();

        /**
         * This and the transparency and lightmap setters below ignore their argument, unlike the
         * game's builder, which records each shard.
         */
        public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
            return this;
        }

        public CompositeStateBuilder m_173290_(TextureStateShard texture) {
            state.texture = texture;
            return this;
        }

        public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
            return this;
        }

        public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
            return this;
        }

        public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
            state.depthTest = depthTest;
            return this;
        }

        public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
            state.writeMask = writeMask;
            return this;
        }

        public CompositeState m_110691_(boolean outline) {
            state.outline = outline;
            return state;
        }
    }
}
