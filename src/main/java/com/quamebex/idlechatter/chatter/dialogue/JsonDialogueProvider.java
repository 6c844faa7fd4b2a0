package com.quamebex.idlechatter.chatter.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;
import com.quamebex.idlechatter.chatter.DialogueCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Json-backed dialogue, built from the files handed to {@link #setResourceFiles}
 * and {@link #setDataFiles}. Format:
 *
 * <pre>{@code
 * {
 *   "minecraft:cow": {
 *     "random": ["Moo.", ["Moo.", "Another thought."]]
 *   },
 *   "minecraft:villager[profession=librarian|minecraft:cleric]": {
 *     "random": ["We study. You carry."]
 *   }
 * }
 * }</pre>
 *
 * <ul>
 *   <li>A line is a plain string (one bubble) or an array of strings (a
 *       multi-bubble conversation); single-element arrays are fine.</li>
 *   <li>A mob key may add a <b>variant selector</b> —
 *       {@code <mob>[prop=value,...]} — whose lines apply only when every
 *       term holds for the entity. {@code prop!=value} excludes; separate
 *       values with {@code |} to accept any of them; values are trimmed and
 *       lower-cased. Variants of a mob stack — the union of every applicable
 *       line is the pool.</li>
 *   <li>Unknown entity keys, properties, and conditions are skipped.</li>
 * </ul>
 *
 * Targeting is {@link EntityType}-exact. Parsed definitions live in one merged
 * table rebuilt whenever either layer changes; a file whose top-level object
 * sets {@code "replace": true} discards every definition merged before it,
 * for all mobs and from both layers, before merging its own. Selection picks a
 * uniformly random line from the union of every matching set, rerolling up to
 * four times to avoid repeating a set's previous pick.
 */
public final class JsonDialogueProvider implements DialogueProvider {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Top-level boolean key; when true, the file discards every definition merged before it. */
    public static final String REPLACE_KEY = "replace";

    /**
     * rebuild replaces this in a single write with an immutable table, so readers always see one
     * whole build. Mobs without lines are absent rather than mapped to empty lists.
     */
    private volatile Map<EntityType<?>, List<Variant>> dialogue = Map.of();
    private Map<ResourceLocation, JsonElement> resourceFiles = Map.of();
    private Map<ResourceLocation, JsonElement> dataFiles = Map.of();

    @Override
    public boolean canSpeak(EntityType<?> entityType, DialogueCondition condition) {
        List<Variant> variants = dialogue.get(entityType);
        if (variants == null) {
            return false;
        }
        // Pool-free per the contract: any variant holding lines is enough — select() filters.
        for (Variant variant : variants) {
            if (variant.lines.containsKey(condition)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canSpeak(LivingEntity entity, DialogueCondition condition) {
        List<Variant> variants = dialogue.get(entity.m_6095_());
        if (variants == null) {
            return false;
        }
        for (Variant variant : variants) {
            // The condition and the match must come from the same variant. Lines in one variant
            // plus a match on another do not count.
            if (variant.lines.containsKey(condition) && variant.matches(entity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public DialogueEntry select(LivingEntity entity, DialogueCondition condition, RandomSource random) {
        List<Variant> variants = dialogue.get(entity.m_6095_());
        if (variants == null) {
            return null;
        }
        // Snapshot the applicable sets up front: selector matching depends on
        // the entity's current state, so the pool is rebuilt per call.
        List<LineSet> pool = new ArrayList<>(variants.size());
        // Weighting is by line, not by set: a set of 3 lines is three times as likely as a set of
        // 1.
        int total = 0;
        for (Variant variant : variants) {
            LineSet lines = variant.lines.get(condition);
            if (lines != null && variant.matches(entity)) {
                pool.add(lines);
                total += lines.entries.size();
            }
        }
        if (total == 0) {
            return null;
        }
        // Uniform pick over the union, avoiding an immediate repeat within a
        // line set so small packs don't stammer.
        for (int attempt = 0; ; attempt++) {
            // Walk the sets, subtracting their sizes. Example: sets of 3 and 2 give total 5, and
            // index 4 skips the first set (4-3=1) to pick entry 1 of the second.
            int index = random.m_188503_(total);
            for (LineSet lines : pool) {
                if (index >= lines.entries.size()) {
                    index -= lines.entries.size();
                    continue;
                }
                DialogueEntry entry = lines.entries.get(index);
                // This compares identity with this set's previous pick. After four redraws (five
                // draws) a repeat is accepted, which is what ends the loop. The total spans all
                // sets while memory is per set, so a one-line set still redraws when other sets
                // exist.
                if (entry == lines.last && total > 1 && attempt < 4) {
                    break; // reroll, at most four times
                }
                // Memory is lost on every rebuild, since rebuild creates new LineSets.
                lines.last = entry;
                return entry;
            }
        }
    }

    /** Stores the latest resource-pack layer and rebuilds. */
    public void setResourceFiles(Map<ResourceLocation, JsonElement> files) {
        resourceFiles = Map.copyOf(files);
        rebuild();
    }

    /** Stores the latest data-pack layer (merged after the resource layer) and rebuilds. */
    public void setDataFiles(Map<ResourceLocation, JsonElement> files) {
        dataFiles = Map.copyOf(files);
        rebuild();
    }

    private void rebuild() {
        // Mob type -> variant builders keyed by canonical selector set.
        Map<EntityType<?>, Map<String, VariantBuilder>> merged = new HashMap<>();
        // The resource layer goes first and the data layer merges after it. A replace in a data
        // file therefore also wipes resource-layer definitions.
        applyFiles(resourceFiles, merged);
        applyFiles(dataFiles, merged);

        Map<EntityType<?>, List<Variant>> built = new HashMap<>();
        int lineCount = 0;
        for (var mob : merged.entrySet()) {
            List<Variant> variants = new ArrayList<>();
            for (VariantBuilder builder : mob.getValue().values()) {
                Map<DialogueCondition, LineSet> lines = new HashMap<>();
                for (var condition : builder.lines.entrySet()) {
                    // Empty lists (every line invalid) are dropped, and so are variants and mobs
                    // left with nothing, so canSpeak never finds an empty pool.
                    if (!condition.getValue().isEmpty()) {
                        lines.put(condition.getKey(), new LineSet(condition.getValue()));
                        lineCount += condition.getValue().size();
                    }
                }
                if (!lines.isEmpty()) {
                    variants.add(new Variant(builder.terms, Map.copyOf(lines)));
                }
            }
            if (!variants.isEmpty()) {
                built.put(mob.getKey(), List.copyOf(variants));
            }
        }
        this.dialogue = Map.copyOf(built);
        LOGGER.info("Loaded {} dialogue lines for {} mob types from {} resource and {} data files",
                lineCount, built.size(), resourceFiles.size(), dataFiles.size());
    }

    /** Parses one merge layer in file order, honoring {@code replace} flags. */
    private static void applyFiles(Map<ResourceLocation, JsonElement> files,
            Map<EntityType<?>, Map<String, VariantBuilder>> out) {
        // Sorted by file location for a stable merge order.
        files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(file -> {
            JsonElement root = file.getValue();
            // Only a JSON boolean true triggers this; the string "true" or the number 1 is
            // ignored. Clearing happens before this file is parsed, so its own definitions
            // survive.
            if (root.isJsonObject()
                    && root.getAsJsonObject().has(REPLACE_KEY)
                    && root.getAsJsonObject().get(REPLACE_KEY).isJsonPrimitive()
                    && root.getAsJsonObject().get(REPLACE_KEY).getAsJsonPrimitive().isBoolean()
                    && root.getAsJsonObject().get(REPLACE_KEY).getAsBoolean()) {
                out.clear();
            }
            parseFile(file.getKey(), root, out);
        });
    }

    private static void parseFile(ResourceLocation fileId, JsonElement root,
            Map<EntityType<?>, Map<String, VariantBuilder>> out) {
        if (!root.isJsonObject()) {
            LOGGER.warn("Dialogue file {} must contain a JSON object; skipping", fileId);
            return;
        }
        for (var mobEntry : root.getAsJsonObject().entrySet()) {
            String key = mobEntry.getKey();
            // Skipped whatever its value, so it never reaches entity-id parsing.
            if (key.equals(REPLACE_KEY)) {
                continue; // file directive, not a mob
            }
            MobKey mobKey = parseMobKey(fileId, key);
            if (mobKey == null) {
                continue;
            }
            if (!mobEntry.getValue().isJsonObject()) {
                LOGGER.warn("Dialogue file {}: '{}' must be an object of conditions; skipping", fileId, key);
                continue;
            }
            // One builder per (type, selector set); repeated keys, in this
            // file or in others, merge into it.
            VariantBuilder variant = out.computeIfAbsent(mobKey.type, t -> new LinkedHashMap<>())
                    .computeIfAbsent(canonical(mobKey.terms), k -> new VariantBuilder(mobKey.terms));
            // The builder already exists even if no condition below is valid; rebuild drops it
            // when empty. LinkedHashMap keeps variants in first-seen order.
            for (var conditionEntry : mobEntry.getValue().getAsJsonObject().entrySet()) {
                // Unknown conditions are skipped at debug level, not warn.
                DialogueCondition condition = DialogueCondition.byId(conditionEntry.getKey());
                if (condition == null) {
                    LOGGER.debug("Dialogue file {}: unknown condition '{}' for {}; skipping",
                            fileId, conditionEntry.getKey(), key);
                    continue;
                }
                if (!conditionEntry.getValue().isJsonArray()) {
                    LOGGER.warn("Dialogue file {}: {}.{} must be an array of lines; skipping",
                            fileId, key, conditionEntry.getKey());
                    continue;
                }
                List<DialogueEntry> target = variant.lines.computeIfAbsent(condition, c -> new ArrayList<>());
                for (JsonElement line : conditionEntry.getValue().getAsJsonArray()) {
                    DialogueEntry entry = parseEntry(line);
                    if (entry != null) {
                        // A bad line is dropped alone; the rest of the array is kept.
                        target.add(entry);
                    } else {
                        LOGGER.warn("Dialogue file {}: ignoring invalid line {} in {}.{}",
                                fileId, line, key, conditionEntry.getKey());
                    }
                }
            }
        }
    }

    /** One compiled selector term: positives accept any listed value, negatives reject them. */
    private record Term(String property, boolean negated, Set<String> values) {
        boolean matches(LivingEntity entity) {
            String actual = EntityProperties.read(property, entity);
            // A missing property never matches, even under !=, so "profession!=minecraft:farmer"
            // excludes every non-villager. The negated flag flips the contains result.
            return actual != null && values.contains(actual) != negated;
        }
    }

    private record MobKey(EntityType<?> type, List<Term> terms) {}

    @Nullable
    private static MobKey parseMobKey(ResourceLocation fileId, String key) {
        String idText = key;
        List<Term> terms = List.of();
        // Only the first [ starts the selector, and the key must end with ]. For example,
        // "minecraft:villager[level=2]" gives id "minecraft:villager" and text "level=2".
        // "minecraft:cow[]" has no terms and merges with a plain "minecraft:cow".
        int bracket = key.indexOf('[');
        if (bracket >= 0) {
            if (!key.endsWith("]")) {
                LOGGER.warn("Dialogue file {}: selector in '{}' is missing its closing ]; skipping", fileId, key);
                return null;
            }
            idText = key.substring(0, bracket);
            terms = parseTerms(fileId, key, key.substring(bracket + 1, key.length() - 1));
            if (terms == null) {
                return null;
            }
        }
        ResourceLocation typeId = ResourceLocation.m_135820_(idText.trim());
        // A null location counts as an unknown type. Both are logged at debug only.
        Optional<EntityType<?>> type = typeId == null ? Optional.empty() : BuiltInRegistries.f_256780_.m_6612_(typeId);
        if (type.isEmpty()) {
            LOGGER.debug("Dialogue file {}: unknown entity type '{}'; skipping", fileId, idText);
            return null;
        }
        return new MobKey(type.get(), terms);
    }

    /** Parses {@code prop!=a|b,other=c}; null on any malformed term or unknown property. */
    @Nullable
    private static List<Term> parseTerms(ResourceLocation fileId, String key, String text) {
        List<Term> terms = new ArrayList<>();
        for (String part : text.split(",")) {
            String term = part.trim();
            // Empty parts from stray commas, as in "a=1,,b=2", are ignored.
            if (term.isEmpty()) {
                continue;
            }
            // "!=" is tested first because searching for "=" would also hit the one inside it. For
            // example, "level!=1|2" gives property "level", negated, values {"1","2"}.
            boolean negated = term.contains("!=");
            int split = term.indexOf(negated ? "!=" : "=");
            if (split <= 0) { // also rejects a missing or empty property name
                LOGGER.warn("Dialogue file {}: bad selector term '{}' in '{}' (expected property=value); skipping",
                        fileId, term, key);
                // One bad term drops the whole mob key, not just that term.
                return null;
            }
            String property = term.substring(0, split).trim();
            if (!EntityProperties.isKnown(property)) {
                LOGGER.warn("Dialogue file {}: unknown property '{}' in '{}'; skipping", fileId, property, key);
                return null;
            }
            // A sorted set makes canonical independent of value order. Blank values, like the gap
            // in "a||b", are dropped.
            Set<String> values = new TreeSet<>();
            for (String value : term.substring(split + (negated ? 2 : 1)).split("\\|")) {
                if (!value.isBlank()) {
                    values.add(EntityProperties.normalize(property, value));
                }
            }
            if (values.isEmpty()) {
                LOGGER.warn("Dialogue file {}: selector term '{}' in '{}' has no values; skipping", fileId, term, key);
                return null;
            }
            terms.add(new Term(property, negated, values));
        }
        return List.copyOf(terms);
    }

    /** Order-independent identity for a selector set: terms and values sorted. */
    private static String canonical(List<Term> terms) {
        String[] parts = terms.stream()
                .map(t -> t.property + (t.negated ? "!=" : "=") + String.join("|", t.values))
                .toArray(String[]::new);
        // For example, terms profession=minecraft:librarian|minecraft:cleric and level=2 give
        // "level=2,profession=minecraft:cleric|minecraft:librarian". Keys listing the same terms
        // in any order share one builder, and a negated term never equals its positive form.
        Arrays.sort(parts);
        return String.join(",", parts);
    }

    @Nullable
    private static DialogueEntry parseEntry(JsonElement element) {
        if (element.isJsonPrimitive()) {
            String text = textOf(element.getAsJsonPrimitive());
            return text == null ? null : DialogueEntry.of(text);
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<String> pages = new ArrayList<>(array.size());
            for (JsonElement page : array) {
                // A nested array or object as a page is rejected.
                String text = page.isJsonPrimitive() ? textOf(page.getAsJsonPrimitive()) : null;
                if (text == null) {
                    return null; // one bad bubble rejects the whole conversation
                }
                pages.add(text);
            }
            // An empty array is rejected here because DialogueEntry would throw.
            return pages.isEmpty() ? null : new DialogueEntry(pages);
        }
        return null;
    }

    /** A line's text, or null when it isn't a non-empty string element. Numbers/booleans are rejected
     *  so a typo can't silently become a bubble reading "true". */
    @Nullable
    private static String textOf(JsonPrimitive primitive) {
        if (!primitive.isString()) {
            return null;
        }
        // strip removes Unicode whitespace, so a line made only of spaces is rejected.
        String text = primitive.getAsString().strip();
        return text.isEmpty() ? null : text;
    }

    /** Mutable (type, selectors) accumulator used while parsing files. */
    private static final class VariantBuilder {
        final List<Term> terms;
        final Map<DialogueCondition, List<DialogueEntry>> lines = new HashMap<>();

        VariantBuilder(List<Term> terms) {
            // Keeps the terms of the first key seen for this canonical form.
            this.terms = terms;
        }
    }

    /** One built variant: a selector set and the lines it contributes. */
    private static final class Variant {
        final List<Term> terms;
        final Map<DialogueCondition, LineSet> lines;

        Variant(List<Term> terms, Map<DialogueCondition, LineSet> lines) {
            this.terms = terms;
            this.lines = lines;
        }

        boolean matches(LivingEntity entity) {
            for (Term term : terms) {
                if (!term.matches(entity)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** One condition's line pool, with its mutable recent-pick memory. */
    private static final class LineSet {
        final List<DialogueEntry> entries;
        DialogueEntry last;

        LineSet(List<DialogueEntry> entries) {
            // Copied, so later edits to the builder's list cannot reach selection. last starts as
            // null.
            this.entries = List.copyOf(entries);
        }
    }
}
