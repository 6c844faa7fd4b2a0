// Stand-in for Forge 47's PacketDistributor: only what Idle Chatter calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who receives a message. */
public final class PacketDistributor<T> {
    /** Distance within which a player tracks an entity. */
    private static final double TRACKING_RANGE = 80.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /**
     * A fixed 80-block sphere here; Forge uses the server's entity tracking, whose range depends
     * on the entity type and view distance.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity ->
            players(entity.m_9236_(), entity.position(), TRACKING_RANGE).stream().filter(p -> p != entity).toList());
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point ->
            players(ServerLifecycleHooks.getCurrentServer().getLevel(point.dim()), new Vec3(point.x(), point.y(), point.z()), point.r2()));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    private static List<ServerPlayer> players(Level level, Vec3 center, double range) {
        return level.entities.values().stream()
                .filter(entity -> entity instanceof ServerPlayer && entity.m_20238_(center) <= range * range)
                .map(ServerPlayer.class::cast).toList();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }

    /** A spot, a radius in blocks and a dimension. */
    public record TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
    }
}
