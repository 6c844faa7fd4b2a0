// Stand-in for Mojang's DefaultVertexFormat: only what Idle Chatter calls.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Empty here; Minecraft's lists vertex elements.
     */
    public static final VertexFormat f_85820_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
