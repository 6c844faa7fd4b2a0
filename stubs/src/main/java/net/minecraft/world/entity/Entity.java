// Stand-in for Minecraft 1.20.1's Entity: only what Idle Chatter calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An entity in one level. The stand-in host keeps a server copy and a client copy of every entity under one id;
 * {@link #syncFrom} carries the server copy's state to the client copy, as the game's entity tracking does.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    public int id = NEXT_ID.incrementAndGet();
    public UUID uuid = UUID.randomUUID();
    public double x, y, z;
    /** Rotation in degrees: yaw (0 faces +z) and pitch (positive looks down). */
    public float yRot, xRot;
    public boolean invisible, crouching, removed, customNameVisible;
    public String customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Copies what the game would send from the server copy to this client copy. */
    public void syncFrom(Entity from) {
        x = from.x;
        y = from.y;
        z = from.z;
        yRot = from.yRot;
        xRot = from.xRot;
        invisible = from.invisible;
        crouching = from.crouching;
        customName = from.customName;
        customNameVisible = from.customNameVisible;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position());
    }

    public int m_19879_() {
        return id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.position());
    }

    public double m_20238_(Vec3 point) {
        Vec3 d = position().m_82546_(point);
        return d.m_82526_(d);
    }

    public Vec3 m_146892_() {
        // Eyes are at 0.85 of the height for every type here; Minecraft's standing player has
        // 1.62, not 1.53.
        return position().add(0, m_20206_() * 0.85, 0);
    }

    /**
     * partialTick is ignored; Minecraft blends in the previous tick's rotation.
     */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_20206_() {
        return type.height;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public boolean m_6052_() {
        return customNameVisible && m_8077_();
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6047_() {
        return crouching;
    }
}
