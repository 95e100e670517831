package com.qualatro.addonpatcher;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the raw values registered for each ability slot (1..6), per player
 * UUID, together with the technique they were registered for.
 */
public final class RawAbilityRegistrationTracker {
    public record RawSlot(String technique, String description, double chantCost) {
    }

    private static final Map<UUID, RawSlot[]> CAPTURED = new ConcurrentHashMap<>();

    private RawAbilityRegistrationTracker() {
    }

    /**
     * Slot must be 1..6 or the array index throws. A null or empty technique is ignored and leaves
     * any earlier capture in place.
     */
    public static void capture(UUID player, int slot, String technique, String description, double chantCost) {
        if (technique == null || technique.isEmpty()) return;
        RawSlot[] slots = CAPTURED.computeIfAbsent(player, u -> new RawSlot[6]);
        slots[slot - 1] = new RawSlot(technique, description, chantCost);
    }

    /**
     * @return the raw slot for (player, ability slot), or null if not captured
     *         or if the captured slot is for a different technique than
     *         {@code expectedTechnique}.
     */
    public static RawSlot get(UUID player, int slot, String expectedTechnique) {
        RawSlot[] slots = CAPTURED.get(player);
        if (slots == null) return null;
        RawSlot raw = slots[slot - 1];
        // A slot captured under a different technique reads as null, so values from a previous
        // technique are never returned for the new one.
        if (raw == null || !raw.technique().equals(expectedTechnique)) return null;
        return raw;
    }

    /** Clear data for a specific player. */
    public static void clear(UUID player) {
        CAPTURED.remove(player);
    }
}
