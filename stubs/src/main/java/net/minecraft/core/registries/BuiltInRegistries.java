// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only what Idle Chatter calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;

public final class BuiltInRegistries {
    public static final Registry<VillagerProfession> f_256735_ = new Registry<>();
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();

    static {
        // Bootstrap: the vanilla entries register themselves when their classes load.
        Object[] vanilla = { EntityType.PLAYER, VillagerProfession.NONE };
    }

    private BuiltInRegistries() {}
}
