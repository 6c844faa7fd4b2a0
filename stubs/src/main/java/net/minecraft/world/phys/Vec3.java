// Stand-in for Minecraft 1.20.1's Vec3: only what Idle Chatter calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Offers only a handful of Minecraft's Vec3 operations.
 */
public record Vec3(double x, double y, double z) {
    public static Vec3 m_82512_(BlockPos pos) {
        return new Vec3(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5);
    }

    public Vec3 m_82546_(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public double m_82553_() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double m_82526_(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }
}
