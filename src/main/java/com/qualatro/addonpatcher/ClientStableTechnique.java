package com.qualatro.addonpatcher;

/**
 * Client-side holder for the local player's technique name, shared by every
 * consumer that needs the same value within a tick.
 */
public final class ClientStableTechnique {
    /**
     * Null until set and after reset; desiredCustomIcon then falls back to the player's capability
     * value.
     */
    private static String technique;

    private ClientStableTechnique() {
    }

    /** Stores the technique name. */
    public static void set(String value) {
        technique = value;
    }

    /** The stored technique name, or null if none has been set. */
    public static String get() {
        return technique;
    }

    /** Clear when the world is gone so a new world starts clean. */
    public static void reset() {
        technique = null;
    }
}
