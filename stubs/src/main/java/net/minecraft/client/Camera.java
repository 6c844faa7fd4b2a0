// Stand-in for Minecraft 1.20.1's Camera: only what Idle Chatter calls.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** First-person camera: at the player's eyes, turned as the player looks. */
public class Camera {
    /**
     * Live, unlike Minecraft's, set by setup().
     */
    public Vec3 m_90583_() {
        return player().m_146892_();
    }

    public Quaternionf rotation() {
        LocalPlayer player = player();
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-player.yRot), (float) Math.toRadians(player.xRot), 0.0F);
    }

    private static LocalPlayer player() {
        return Minecraft.m_91087_().f_91074_;
    }
}
