// Stand-in for Mojang's PoseStack: only what Idle Chatter calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Pose holds only the position matrix here, unlike Minecraft's, which also keeps a normal
     * matrix.
     */
    public record Pose(Matrix4f m_252922_) {
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().m_252922_())));
    }

    public void m_85849_() {
        stack.pop();
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().m_252922_().translate(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        stack.peek().m_252922_().rotate(rotation);
    }

    public void m_85841_(float x, float y, float z) {
        stack.peek().m_252922_().scale(x, y, z);
    }
}
