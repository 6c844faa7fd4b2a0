// Stand-in for Minecraft 1.20.1's Level: only what Idle Chatter calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One dimension: its entities, the blocks set in it (air elsewhere), block light, block entities, time and weather,
 * and one biome. A client level shares the blocks of the server level it mirrors.
 */
public abstract class Level {
    /**
     * Keeps a dimension in plain maps that are scanned on each query, where Minecraft stores
     * chunks and runs light engines; every level here reports OVERWORLD as its key.
     */
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));

    public final RandomSource f_46441_;
    public final boolean f_46443_;
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final Map<BlockPos, BlockState> blocks;
    public final Map<BlockPos, Integer> blockLight;
    public final Map<BlockPos, BlockEntity> blockEntities;
    public long gameTime;
    /** Time of day; 0 is sunrise, 13000 nightfall. */
    public long dayTime;
    public boolean raining, thundering;
    public Biome biome = new Biome(Biome.Precipitation.RAIN);

    protected Level(boolean clientSide, long seed, Level shared) {
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.create(seed);
        // A client level here reads the server's very maps, so a block set on one shows on the
        // other at once; Minecraft's client copy changes only through packets.
        this.blocks = shared == null ? new HashMap<>() : shared.blocks;
        this.blockLight = shared == null ? new HashMap<>() : shared.blockLight;
        this.blockEntities = shared == null ? new HashMap<>() : shared.blockEntities;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.m_19879_(), entity);
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public Player m_45930_(Entity from, double distance) {
        Player nearest = null;
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && !player.m_5833_() && player.m_20280_(from) <= distance * distance
                    && (nearest == null || player.m_20280_(from) < nearest.m_20280_(from))) {
                nearest = player;
            }
        }
        return nearest;
    }

    public long m_46467_() {
        return gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    public boolean m_46461_() {
        return dayTime % 24000 < 13000;
    }

    public boolean m_46462_() {
        return !m_46461_();
    }

    public boolean m_46470_() {
        return raining && thundering;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46758_(BlockPos pos) {
        return raining && m_45527_(pos) && biome.m_264600_(pos) == Biome.Precipitation.RAIN;
    }

    /** No block above the position. */
    public boolean m_45527_(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos at = block.getKey();
            if (at.x() == pos.x() && at.z() == pos.z() && at.y() > pos.y() && !block.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Sky light here is only 15 or 0 by open sky, whereas Minecraft's sky light fades through
        // blocks and spreads from neighbours.
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : blockLight.getOrDefault(pos, 0);
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        Biome here = biome;
        return () -> here;
    }

    /** No block on the segment between two points. */
    public boolean isClear(Vec3 from, Vec3 to) {
        Vec3 step = to.m_82546_(from);
        int steps = (int) Math.ceil(step.m_82553_() * 10);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos at = BlockPos.m_274446_(from.add(step.x() * t, step.y() * t, step.z() * t));
            if (!m_8055_(at).isAir()) {
                return false;
            }
        }
        return true;
    }
}
