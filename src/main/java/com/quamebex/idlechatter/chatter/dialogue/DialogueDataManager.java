package com.quamebex.idlechatter.chatter.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Collects the dialogue json files of the loaded data packs: everything under
 * {@code data/<namespace>/dialogue/}. Any {@code namespace} works. The manager
 * only keeps the raw contents; it does not parse or merge them.
 */
public final class DialogueDataManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Lenient Gson lets pack files use relaxed JSON syntax that strict parsing would reject.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public static final DialogueDataManager INSTANCE = new DialogueDataManager();

    /**
     * Swapped as one immutable map, so a reader on another thread sees either the old set or the
     * new one, never a mix. It stays empty until the first load.
     */
    private volatile Map<ResourceLocation, JsonElement> files = Map.of();

    private DialogueDataManager() {
        super(GSON, "dialogue"); // path under data/<namespace>/
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> loaded, ResourceManager resourceManager,
            ProfilerFiller profiler) {
        // This replaces the old set rather than merging with it, so files absent from this call
        // are dropped. Map.copyOf rejects null keys or values.
        this.files = Map.copyOf(loaded);
        LOGGER.info("Loaded {} dialogue data pack files", loaded.size());
    }

    /** Current contents of every loaded dialogue json, keyed by its file location. */
    public Map<ResourceLocation, JsonElement> files() {
        return files;
    }
}
