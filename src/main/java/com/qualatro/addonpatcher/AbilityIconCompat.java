package com.qualatro.addonpatcher;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Icon sources for addon-injected action-bar cells: maps ranges of cell IDs
 * to the texture atlas their icons are read from.
 */
public final class AbilityIconCompat {

    /** Inclusive cell ID range and the atlas its icons come from. */
    public record Entry(int startId, int endId, ResourceLocation sourceAtlas) {
        /**
         * Both ends are inclusive, so the range 113 to 118 covers six cells.
         */
        boolean contains(int cell) { return cell >= startId && cell <= endId; }
    }

    /** Registered cell ID ranges. */
    private static final List<Entry> ENTRIES = List.of(
        new Entry(AtlasDimensions.NATIVE_CUSTOM_ABILITY_MIN, AtlasDimensions.NATIVE_CUSTOM_ABILITY_MAX, new ResourceLocation("cursedfate_roslon_angel", "textures/screens/abiltiies.png"))
    );

    /** Return the source atlas covering {@code cell}, or null if none is registered. */
    public static ResourceLocation sourceFor(int cell) {
        // The first matching entry in list order wins if ranges ever overlap; an unregistered cell
        // gives null.
        for (Entry e : ENTRIES) if (e.contains(cell)) return e.sourceAtlas();
        return null;
    }

    private AbilityIconCompat() {}
}
