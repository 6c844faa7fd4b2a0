// Stand-in for Minecraft 1.20.1's SimpleJsonResourceReloadListener: only what Idle Chatter calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads every {@code <directory>/**.json} of the packs into {@code namespace:path-without-.json} and applies it. */
public abstract class SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void m_5787_(Map<ResourceLocation, JsonElement> loaded, ResourceManager resourceManager,
            ProfilerFiller profiler);

    /**
     * Loading and applying both run at once on the calling thread here, and the profiler passed on
     * records nothing; the game's listener prepares off-thread and applies on the game thread.
     */
    public void reload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> loaded = new HashMap<>();
        resourceManager.listResources(directory, ".json").forEach((file, path) -> {
            String name = file.getPath();
            ResourceLocation id = new ResourceLocation(file.m_135827_(),
                    name.substring(directory.length() + 1, name.length() - ".json".length()));
            try (Reader reader = Files.newBufferedReader(path)) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                loaded.put(id, json);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        m_5787_(loaded, resourceManager, new ProfilerFiller() {});
    }
}
