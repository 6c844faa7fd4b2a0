// Stand-in for Mojang's BufferBuilder: only what Idle Chatter calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Records the vertices written to it: transformed position, colour, uv and light. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v, int light) {
    }

    /**
     * Vertices are kept here as records, unlike Minecraft's BufferBuilder, which packs them into a
     * byte buffer.
     */
    public final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v;
    private int red, green, blue, alpha, light;

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f at = pose.transform(new Vector4f(x, y, z, 1.0F));
        this.x = at.x;
        this.y = at.y;
        this.z = at.z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        this.light = packedLight;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, light));
    }
}
