// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher: only what Idle Chatter calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Camera camera;

    public EntityRenderDispatcher(Camera camera) {
        this.camera = camera;
    }

    public double m_114471_(Entity entity) {
        return entity.m_20238_(camera.m_90583_());
    }

    public Quaternionf m_253208_() {
        return camera.rotation();
    }
}
