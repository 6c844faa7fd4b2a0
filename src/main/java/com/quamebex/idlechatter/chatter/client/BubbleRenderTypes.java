/*
 * Supplies a speech-bubble render type for any texture through the static onTop lookup; the class
 * itself is never instantiated.
 */
package com.quamebex.idlechatter.chatter.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Speech-bubble render types that draw on top of other geometry.
 */
public final class BubbleRenderTypes extends RenderType {
    /**
     * Each texture yields its own quad render type. The name, the vertex format and the 256 buffer
     * size are shared by all of them, and only the texture shard changes. The state shard fields
     * used here are inherited from RenderType.
     */
    private static final Function<ResourceLocation, RenderType> ON_TOP = Util.m_143827_(texture ->
            RenderType.m_173215_("idlechatter_bubble_on_top", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256,
                    false, true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173086_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_)
                            .m_110671_(f_110152_)
                            .m_110663_(f_110111_)
                            .m_110687_(f_110114_)
                            .m_110691_(false)));

    /**
     * super must come before the throw for the class to compile, so any attempt to construct one
     * fails with UnsupportedOperationException.
     */
    private BubbleRenderTypes(final String name, final VertexFormat format, final VertexFormat.Mode mode,
                              final int bufferSize, final boolean affectsCrumbling, final boolean sortOnUpload,
                              final Runnable setup, final Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        throw new UnsupportedOperationException("Not instantiable");
    }

    public static RenderType onTop(final ResourceLocation texture) {
        return ON_TOP.apply(texture);
    }
}
