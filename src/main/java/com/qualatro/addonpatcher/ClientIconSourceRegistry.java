/*
 * Maps a technique and contributing mod id pair to an icon ResourceLocation, kept in memory and
 * mirrored to a JSON file in the config folder. Every public or package entry point calls
 * ensureLoaded first, so the file is read lazily on first use rather than at startup. record
 * writes into the map and then rewrites the whole file, so the file always reflects the full
 * current map. Lookups return null, or false from isKnown, for pairs never recorded.
 */
package com.qualatro.addonpatcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remembers the icon source recorded for a {@code (technique, addonModId)} pair and persists
 * it to the config directory. A missing or unreadable file leaves the map empty.
 */
public final class ClientIconSourceRegistry
{

    private static final Logger LOGGER = LoggerFactory.getLogger("cursedfate_addon_patcher");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Record equality compares both fields, so one technique attributed to two different mod ids
     * is stored as two independent entries.
     */
    private record Key(String technique, String addonModId) {}

    private static final Map<Key, ResourceLocation> SOURCES = new ConcurrentHashMap<>();
    private static boolean loaded = false;

    private ClientIconSourceRegistry() {
    }

    public static ResourceLocation sourceFor(String technique, String addonModId) {
        ensureLoaded();
        return SOURCES.get(new Key(technique, addonModId));
    }

    /** True once a source was recorded for the pair. */
    static boolean isKnown(String technique, String addonModId) {
        ensureLoaded();
        return SOURCES.containsKey(new Key(technique, addonModId));
    }

    /**
     * A second call for the same pair replaces the earlier source, and that replacement is then
     * persisted.
     */
    static void record(String technique, String addonModId, ResourceLocation source) {
        ensureLoaded();
        SOURCES.put(new Key(technique, addonModId), source);
        save();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // The flag is set before the read, so a missing or failing file is never retried this
        // session; the next record then overwrites the file with only the in-memory entries.
        loaded = true;
        Path file = storageFile();
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PersistedEntry[] persisted = GSON.fromJson(reader, PersistedEntry[].class);
            if (persisted == null) return;
            for (PersistedEntry p : persisted) {
                // An invalid namespace or path throws here and stops the loop, keeping only the
                // rows already added before it.
                SOURCES.put(new Key(p.technique, p.addonModId), new ResourceLocation(p.namespace, p.path));
            }
        } catch (IOException | JsonParseException | ResourceLocationException e) {
            LOGGER.warn("ClientIconSourceRegistry: failed to load {}: {}", file, e.toString());
        }
    }

    private static void save() {
        Path file = storageFile();
        try {
            Files.createDirectories(file.getParent());
            // The array is sized from the map and filled in its iteration order, so row order in
            // the file is not stable between saves.
            PersistedEntry[] persisted = new PersistedEntry[SOURCES.size()];
            int i = 0;
            for (Map.Entry<Key, ResourceLocation> e : SOURCES.entrySet()) {
                PersistedEntry p = new PersistedEntry();
                p.technique = e.getKey().technique();
                p.addonModId = e.getKey().addonModId();
                p.namespace = e.getValue().m_135827_();
                p.path = e.getValue().m_135815_();
                persisted[i++] = p;
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(persisted, writer);
            }
        } catch (IOException e) {
            LOGGER.warn("ClientIconSourceRegistry: failed to save {}: {}", file, e.toString());
        }
    }

    /**
     * Uses the same config subfolder as the technique catalog, but a separate file.
     */
    private static Path storageFile() {
        return FMLPaths.CONFIGDIR.get().resolve("cursedfate_addon_patcher").resolve("client_icon_sources.json");
    }

    /**
     * Gson friendly mirror of one {@link #SOURCES} entry.
     */
    private static final class PersistedEntry {
        String technique;
        String addonModId;
        String namespace;
        String path;
    }
}
