// Stand-in for Minecraft 1.20.1's VillagerProfession: only what Idle Chatter calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four professions are registered; Minecraft registers many more, with job sites.
 */
public final class VillagerProfession {
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession LIBRARIAN = register("librarian");
    public static final VillagerProfession CLERIC = register("cleric");

    private VillagerProfession() {}

    private static VillagerProfession register(String name) {
        return BuiltInRegistries.f_256735_.register(new ResourceLocation("minecraft", name), new VillagerProfession());
    }
}
