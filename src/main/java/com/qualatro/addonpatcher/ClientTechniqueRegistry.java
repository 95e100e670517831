package com.qualatro.addonpatcher;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of all known {@link TechniqueEntry}s, keyed by technique name.
 */
public final class ClientTechniqueRegistry {
    private static final Map<String, TechniqueEntry> ENTRIES = new ConcurrentHashMap<>();

    private ClientTechniqueRegistry() {
    }

    public static void update(TechniqueEntry entry) {
        // Keyed by entry.technique(); a later entry with the same name replaces the earlier one.
        ENTRIES.put(entry.technique(), entry);
    }

    public static TechniqueEntry get(String technique) {
        return ENTRIES.get(technique);
    }

    public static Collection<TechniqueEntry> all() {
        return ENTRIES.values();
    }

    /**
     * Find the technique whose virtual-ID range [virtualIdBase, virtualIdBase+6)
     * contains the given value. Returns null if the value is not a whole number
     * or no technique matches.
     */
    public static TechniqueEntry findByVirtualId(double virtualId) {
        int id = (int) virtualId;
        // The cast changes fractions, NaN and out-of-int values, so those all return null.
        // Example: base 20 matches 20..25.
        if (id != virtualId) return null;
        for (TechniqueEntry entry : ENTRIES.values()) {
            if (id >= entry.virtualIdBase() && id < entry.virtualIdBase() + 6) return entry;
        }
        return null;
    }

    public static void clear() {
        ENTRIES.clear();
    }
}
