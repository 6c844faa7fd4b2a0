// Stand-in for Minecraft 1.20.1's EntityType: only what Idle Chatter calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of entity with its size; ids live in {@link BuiltInRegistries#f_256780_}. */
public final class EntityType<T> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("minecraft:player", 0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = register("minecraft:villager", 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIE = register("minecraft:zombie", 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> SHEEP = register("minecraft:sheep", 0.9F, 1.3F);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> COW = register("minecraft:cow", 0.9F, 1.4F);
    public static final EntityType<net.minecraft.world.entity.vehicle.Boat> BOAT = register("minecraft:boat", 1.375F, 0.5625F);
    public static final EntityType<net.minecraft.world.entity.vehicle.AbstractMinecart> MINECART = register("minecraft:minecart", 0.98F, 0.7F);

    public final float width;
    public final float height;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Registers a new entity type, e.g. another mod's mob. */
    public static <T> EntityType<T> register(String id, float width, float height) {
        // This registers at once with a bare size, while the game builds types through
        // EntityType.Builder and keeps the size as EntityDimensions.
        return BuiltInRegistries.f_256780_.register(ResourceLocation.m_135820_(id), new EntityType<>(width, height));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this));
    }
}
