// Stand-in for Minecraft 1.20.1's RenderStateShard: only what Idle Chatter calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; the stand-in draws nothing, so shards only carry their names. */
public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173086_ = new ShaderStateShard("rendertype_text_shader");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard("lightmap");
    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always");
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard("color_depth_write");

    protected final String name;

    /**
     * The setup and clear runnables are dropped here, unlike Minecraft, where the shard runs them
     * when setting and clearing render state.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored here; Minecraft's shard keeps them and applies them when it
         * binds the texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]", () -> {}, () -> {});
            this.texture = texture;
        }
    }
}
