// Stand-in for Mojang's VertexFormat: only what Idle Chatter calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        /**
         * Only QUADS; Minecraft has more modes.
         */
        QUADS
    }
}
