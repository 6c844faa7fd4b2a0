/*
 * Runs the Idle Chatter mod inside a GameHost for 1200 ticks and prints each bubble's text as the
 * client draws it. The scene is a village box, two villagers with set professions and a zombie,
 * all in front of the player. main builds the host and places the mobs through villager(), then
 * advances the host one tick at a time. At ticks 200, 500 and 800 it posts a hurt, a block-place
 * and a target-change event so that reactions can fire. After every tick it renders each client
 * living entity except the player and prints the joined text, but only when that mob's text has
 * changed.
 */
package com.quamebex.idlechatter.example;

import com.quamebex.idlechatter.IdleChatterMod;
import com.quamebex.idlechatter.chatter.client.SpeechBubble;
import com.quamebex.idlechatter.chatter.client.SpeechManager;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.level.BlockEvent;

import standin.GameHost;

/**
 * Idle Chatter on the stand-in host: a player in a village with a farmer, a librarian and a zombie, for one minute
 * of game time. Prints each bubble's text as it is drawn.
 *
 * <p>Arguments, both optional: a data-pack folder (holding {@code data/}) and a config folder.
 */
public final class ChatterExample {
    private ChatterExample() {}

    public static void main(String[] args) throws Exception {
        // The optional arguments fall back to no data pack at all and to a relative "config"
        // folder under the working directory.
        List<Path> dataPacks = args.length > 0 ? List.of(Path.of(args[0])) : List.of();
        Path configDir = Path.of(args.length > 1 ? args[1] : "config");
        // The empty list fills the resource-pack slot and the data packs go in the last slot, the
        // same order Worlds.load uses.
        GameHost host = new GameHost(IdleChatterMod.class, configDir, List.of(), dataPacks);

        // The box spans -48 to 48 on x and z and 0 to 128 on y, so it holds every mob placed
        // below.
        host.server.villages.add(new AABB(-48, 0, -48, 48, 128, 48));
        // Day time 1000 keeps the world out of the night state that a value such as 14000 gives in
        // ChatterTest.
        host.server.dayTime = 1000;
        host.serverPlayer.y = 64; // looking along +z, at the villagers
        // The villagers stand at (2, 64, 5) and (-2, 64, 6), and villager() turns both of them
        // back toward the player.
        villager(host, VillagerProfession.FARMER, 2, 5);
        villager(host, VillagerProfession.LIBRARIAN, -2, 6);
        // The zombie stands straight ahead at z 10, behind the villagers, and is kept so that
        // later events can name it.
        Mob zombie = host.spawn(Mob::new, EntityType.ZOMBIE, 0, 64, 10, true);

        // Holds the last printed text per mob key, so a page drawn over many ticks is printed once
        // and not on every tick.
        Map<Integer, String> shown = new HashMap<>();
        // 1200 ticks at 20 ticks per second make one minute of game time.
        for (int tick = 1; tick <= 1200; tick++) {
            host.tick();
            if (tick == 200) {
                // An attack event followed by a 4.0 damage event, both on the game bus, in the
                // order a real hit delivers them.
                host.gameBus.post(new LivingAttackEvent(zombie));
                host.gameBus.post(new LivingDamageEvent(zombie, 4.0F));
            } else if (tick == 500) {
                // The stone is set in the world first, so the place event posted next, with the
                // server player as placer, describes a block that is really there.
                BlockPos pos = new BlockPos(0, 64, 4);
                host.server.setBlock(pos, Blocks.STONE.defaultBlockState());
                host.gameBus.post(new BlockEvent.EntityPlaceEvent(host.server, pos, Blocks.STONE.defaultBlockState(), host.serverPlayer));
            } else if (tick == 800) {
                // The event and the zombie's target field both name the server player, so either
                // one gives the same target.
                host.gameBus.post(new LivingChangeTargetEvent(zombie, host.serverPlayer));
                zombie.target = host.serverPlayer;
            }
            // Iterates over a snapshot, so changes to the client entity map during rendering
            // cannot disturb this pass.
            for (Entity entity : List.copyOf(host.client.entities.values())) {
                if (entity instanceof LivingEntity mob && mob != host.player) {
                    MultiBufferSource.BufferSource drawn = host.render(mob);
                    // Each drawn text is one wrapped line (BubbleTest gets "Ouch! Stop" and
                    // "that!"), so joining them with spaces rebuilds the page.
                    String text = drawn.texts.stream().map(MultiBufferSource.DrawnText::text).collect(Collectors.joining(" "));
                    SpeechBubble bubble = SpeechManager.get().bubbleFor(mob.m_19879_());
                    // Map.put records the new text and returns the old value in one step. A first
                    // sighting returns null and prints, while the same page drawn again on the
                    // next tick matches and is skipped.
                    if (!text.isEmpty() && bubble != null && !text.equals(shown.put(mob.m_19879_(), text))) {
                        // Column widths are 4 for the tick, 30 for the mob name and 16 for the
                        // condition id.
                        System.out.printf("tick %4d  %-30s %-16s %s%n", tick, name(mob), bubble.condition().id(), text);
                    }
                }
            }
        }
    }

    /**
     * Spawns the villager at y 64, gives it the profession at level 1, and sets yRot 180 so it
     * looks toward -z, where the player stands.
     */
    private static Villager villager(GameHost host, VillagerProfession profession, double x, double z) {
        Villager villager = host.spawn(Villager::new, EntityType.VILLAGER, x, 64, z, true);
        villager.villagerData = new VillagerData(profession, 1);
        villager.yRot = 180; // facing the player
        return villager;
    }

    /**
     * Uses the type's toString. For villagers it adds, in parentheses, the path of the key that
     * BuiltInRegistries.f_256735_ gives for m_7141_().m_35571_().
     */
    private static String name(LivingEntity mob) {
        String type = mob.m_6095_().toString();
        return mob instanceof Villager villager
                ? type + " (" + BuiltInRegistries.f_256735_.m_7981_(villager.m_7141_().m_35571_()).getPath() + ")"
                : type;
    }
}
