/*
 * Checks how dialogue files become lines that select can return. It covers resource-pack parsing
 * with entity selectors and skipped bad entries, data-pack files synced only to clients on the
 * mod's channel, providers and properties registered from outside, the replace flag, rare repeats,
 * and a malformed synced file. lines() samples select 60 times with one shared seeded
 * RandomSource, so each set holds the lines that came up.
 */
package com.quamebex.idlechatter.chatter.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.quamebex.idlechatter.Worlds;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.network.DialogueSyncPacket;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.event.OnDatapackSyncEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class DialogueTest {
    /**
     * A type under othermod that no dialogue file covers, answered only by the provider registered
     * below.
     */
    private static final EntityType<Mob> GNOME = EntityType.register("othermod:gnome", 0.6F, 1.0F);
    /**
     * The source is shared across calls and tests, so each draw continues the sequence left by the
     * ones before it.
     */
    private static final RandomSource RANDOM = RandomSource.create(3L);

    @TempDir
    Path dir;

    /** Every line a mob may get for a condition, pages joined with '|'. */
    private static Set<String> lines(LivingEntity mob, DialogueCondition condition) {
        Set<String> said = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            DialogueEntry entry = DialogueRegistry.select(mob, condition, RANDOM);
            if (entry != null) {
                said.add(String.join("|", entry.pages()));
            }
        }
        return said;
    }

    /**
     * The profession is set after spawning, so later lookups see it.
     */
    private static Villager villager(GameHost host, VillagerProfession profession) {
        Villager villager = Worlds.villager(host, 0, 4);
        villager.villagerData = new VillagerData(profession, 1);
        return villager;
    }

    @Test
    void resourcePackFilesAreParsedWithSelectorsPagesAndSkips() throws Exception {
        Path pack = dir.resolve("pack");
        // The file sits in a subfolder, so nested folders under dialogue are read too. Unknown
        // properties, selectors without a closing bracket and unknown mobs or conditions are
        // skipped without losing the rest of the file.
        Worlds.write(pack.resolve("assets/othermod/dialogue/sub/villagers.json"), """
                {
                  "minecraft:villager[profession=librarian|Cleric]": {"rain": ["Books stay dry."]},
                  "minecraft:villager[profession!=librarian]": {"rain": [["Rain,", "more rain."]]},
                  "minecraft:villager[colour=red]": {"rain": ["Unknown property."]},
                  "minecraft:villager[profession=farmer": {"rain": ["Missing bracket."]},
                  "minecraft:no_such_mob": {"random": ["Nobody."]},
                  "minecraft:zombie": {"no_such_condition": ["Never."], "random": [5, "", ["Fine", 3], "  Valid.  "]}
                }
                """);
        GameHost host = Worlds.load(dir, "", List.of(pack), List.of());
        String shipped = "The crops will like this rain.";
        // The librarian gets the shipped line plus "Books stay dry.", and the != selector leaves
        // it out.
        assertEquals(Set.of(shipped, "Books stay dry."), lines(villager(host, VillagerProfession.LIBRARIAN), DialogueCondition.RAIN));
        assertEquals(Set.of(shipped, "Rain,|more rain."), lines(villager(host, VillagerProfession.FARMER), DialogueCondition.RAIN));
        // The cleric matches both selectors: "Cleric" matches though written with a capital C, and
        // != also admits it.
        assertEquals(Set.of(shipped, "Books stay dry.", "Rain,|more rain."),
                lines(villager(host, VillagerProfession.CLERIC), DialogueCondition.RAIN));
        Mob zombie = host.spawn(Mob::new, EntityType.ZOMBIE, 0, 64, 5, true);
        // A number, an empty string and a mixed array are dropped, and "  Valid.  " comes back
        // trimmed, next to the shipped "Braaains.".
        assertEquals(Set.of("Braaains.", "Valid."), lines(zombie, DialogueCondition.RANDOM));
    }

    @Test
    void dataPackFilesAreSyncedToTheClientAndDroppedAgain() throws Exception {
        // The pack lives under the world's datapacks folder, as the server expects.
        Path pack = dir.resolve("world/datapacks/village");
        Worlds.write(pack.resolve("data/village/dialogue/zombie.json"), "{\"minecraft:zombie\": {\"hurt\": [\"From the server.\"]}}");
        // Neither the truncated JSON nor the file over MAX_JSON_LENGTH reaches the client, so only
        // "From the server." joins the shipped "Urgh.".
        Worlds.write(pack.resolve("data/village/dialogue/broken.json"), "{\"minecraft:zombie\": ");
        Worlds.write(pack.resolve("data/village/dialogue/huge.json"),
                "{\"minecraft:zombie\": {\"hurt\": [\"" + "a".repeat(DialogueSyncPacket.MAX_JSON_LENGTH) + "\"]}}");
        GameHost host = Worlds.load(dir, "", List.of(), List.of(pack));
        Mob zombie = host.spawn(Mob::new, EntityType.ZOMBIE, 0, 64, 5, true);
        Set<String> synced = Set.of("Urgh.", "From the server.");
        assertEquals(synced, lines(zombie, DialogueCondition.HURT));

        // Logging out drops the synced lines and leaves those the client had itself.
        host.logout();
        assertEquals(Set.of("Urgh."), lines(zombie, DialogueCondition.HURT));

        // Emptying the channel set reached through f_8906_.f_9742_ makes the player count as
        // lacking the mod, so the sync sends nothing.
        host.serverPlayer.f_8906_.f_9742_.channels.clear(); // a client without the mod
        host.gameBus.post(new OnDatapackSyncEvent(List.of(host.serverPlayer)));
        assertEquals(Set.of("Urgh."), lines(zombie, DialogueCondition.HURT));

        // Adding idlechatter:speech back lets the next sync deliver the server lines again.
        host.serverPlayer.f_8906_.f_9742_.channels.add(new ResourceLocation("idlechatter", "speech"));
        host.gameBus.post(new OnDatapackSyncEvent(List.of(host.serverPlayer)));
        assertEquals(synced, lines(zombie, DialogueCondition.HURT));
        // Reloading the server with no data files and syncing removes the server lines on the
        // client as well.
        DialogueDataManager.INSTANCE.reload(new ResourceManager("data", List.of()));
        host.gameBus.post(new OnDatapackSyncEvent(List.of(host.serverPlayer)));
        assertEquals(Set.of("Urgh."), lines(zombie, DialogueCondition.HURT));
    }

    @Test
    void otherModsAddProvidersAndProperties() throws Exception {
        // The provider answers only for the gnome with RANDOM and always returns the same line.
        DialogueRegistry.register(new DialogueProvider() {
            @Override
            public boolean canSpeak(EntityType<?> entityType, DialogueCondition condition) {
                return entityType == GNOME && condition == DialogueCondition.RANDOM;
            }

            @Override
            public DialogueEntry select(LivingEntity entity, DialogueCondition condition, RandomSource random) {
                return DialogueEntry.of("Gnome business.");
            }
        });
        // The "named" property exposes m_8077_ as the text "true" or "false" for selectors.
        EntityProperties.register("named", entity -> Boolean.toString(entity.m_8077_()));
        Path pack = dir.resolve("pack");
        Worlds.write(pack.resolve("assets/othermod/dialogue/named.json"),
                "{\"minecraft:villager[named=true]\": {\"hurt\": [\"I have a name.\"]}}");
        // The SURE chances of 1 make the facing gnome speak after one tick.
        GameHost host = Worlds.sure(dir);
        Mob gnome = host.spawn(Mob::new, GNOME, 0, 64, 4, true);
        gnome.yRot = 180;
        Worlds.ticks(host, 1);
        assertEquals("Gnome business.", Worlds.text(Worlds.bubble(gnome)));

        host = Worlds.load(dir, "", List.of(pack), List.of());
        Villager villager = Worlds.villager(host, 0, 4);
        assertEquals(Set.of("Ouch! Stop that!"), lines(villager, DialogueCondition.HURT));
        villager.customName = "Bob";
        // Once a custom name is set, the named=true selector matches and its line joins the
        // shipped one.
        assertEquals(Set.of("Ouch! Stop that!", "I have a name."), lines(villager, DialogueCondition.HURT));
    }

    @Test
    void replaceDropsEverythingMergedBeforeAcrossFilesAndLayers() {
        JsonDialogueProvider provider = new JsonDialogueProvider();
        // The plain file's villager line is dropped, while both replace files keep their lines,
        // including the one whose value is the string "true".
        provider.setResourceFiles(Map.of(
                new ResourceLocation("a", "a"), JsonParser.parseString("{\"minecraft:villager\": {\"random\": [\"A\"]}}"),
                new ResourceLocation("a", "b"), JsonParser.parseString("{\"replace\": true, \"minecraft:zombie\": {\"random\": [\"B\"]}}"),
                new ResourceLocation("a", "c"), JsonParser.parseString("{\"replace\": \"true\", \"minecraft:cow\": {\"random\": [\"C\"]}}")));
        assertFalse(provider.canSpeak(EntityType.VILLAGER, DialogueCondition.RANDOM));
        assertTrue(provider.canSpeak(EntityType.ZOMBIE, DialogueCondition.RANDOM));
        assertTrue(provider.canSpeak(EntityType.COW, DialogueCondition.RANDOM));

        // A replace file in the data layer drops everything from the resource layer, including the
        // zombie.
        provider.setDataFiles(Map.of(new ResourceLocation("d", "d"),
                JsonParser.parseString("{\"replace\": true, \"minecraft:sheep\": {\"random\": [\"D\"]}}")));
        assertFalse(provider.canSpeak(EntityType.ZOMBIE, DialogueCondition.RANDOM));
        assertTrue(provider.canSpeak(EntityType.SHEEP, DialogueCondition.RANDOM));
    }

    @Test
    void selectRarelyRepeatsTheLastLine() {
        JsonDialogueProvider provider = new JsonDialogueProvider();
        provider.setResourceFiles(Map.of(new ResourceLocation("a", "a"),
                JsonParser.parseString("{\"minecraft:villager\": {\"random\": [\"One\", \"Two\"]}}")));
        // A villager on a bare ServerLevel is enough, because select needs no host.
        Villager villager = new Villager(EntityType.VILLAGER, new net.minecraft.server.level.ServerLevel(1L));
        int repeats = 0;
        DialogueEntry last = null;
        for (int i = 0; i < 200; i++) {
            DialogueEntry entry = provider.select(villager, DialogueCondition.RANDOM, RANDOM);
            // Repeats are counted by object identity. Independent picks from two lines would
            // repeat about 100 times in 200 draws, so the bound is far below that.
            repeats += entry == last ? 1 : 0;
            last = entry;
        }
        assertTrue(repeats < 20, repeats + " repeats");
    }

    @Test
    void aMalformedSyncedFileIsSkippedAndTheRestKept() {
        // Emptying the resource files leaves the cow with no lines until the sync.
        DialogueRegistry.DATA.setResourceFiles(Map.of());
        // The bad chunk, 0 of 2, is skipped, and chunk 1 of 2 still gives the cow its line.
        DialogueSyncPacket.handle(new DialogueSyncPacket(0, 2, new ResourceLocation("a", "bad"), "{\"minecraft:cow\": "), null);
        DialogueSyncPacket.handle(new DialogueSyncPacket(1, 2, new ResourceLocation("a", "good"),
                "{\"minecraft:cow\": {\"random\": [\"Moo.\"]}}"), null);
        assertTrue(DialogueRegistry.canSpeak(EntityType.COW, DialogueCondition.RANDOM));
    }
}
