// Stand-in for Minecraft 1.20.1's ResourceManager: only what Idle Chatter calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** The packs of one side: resource packs ({@code assets}) or data packs ({@code data}), later packs on top. */
public class ResourceManager {
    private final String type;
    private final List<Path> packs;

    public ResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /** Every {@code <type>/<namespace>/<directory>/**<suffix>} file, by {@code namespace:directory/path}. */
    public Map<ResourceLocation, Path> listResources(String directory, String suffix) {
        // The game's version filters by a predicate on the id and gives Resource objects, but this
        // takes a file suffix and gives file paths.
        Map<ResourceLocation, Path> found = new LinkedHashMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(suffix)).sorted().forEach(file -> {
                    Path relative = root.relativize(file);
                    if (relative.getNameCount() > 2 && relative.getName(1).toString().equals(directory)) {
                        String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.m_135820_(relative.getName(0) + ":" + path);
                        if (id != null) {
                            found.put(id, file);
                        }
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
