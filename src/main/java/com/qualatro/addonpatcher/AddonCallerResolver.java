package com.qualatro.addonpatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolve which addon mod was the most recent caller for a given
 * (player, technique) pair.
 *
 * <p>The recording captures a stack trace, walks its frames top-down, finds
 * the first non-framework frame whose class belongs to a loaded mod, and
 * stores that mod id against a (player, technique) key with a timestamp.
 *
 * <p>The class↔modid lookup is built once from {@link ModList#getMods()} and
 * each mod's scan data.
 */
public final class AddonCallerResolver {

    private static final Logger LOGGER =
            LoggerFactory.getLogger("cursedfate_addon_patcher");

    /** Maximum age of a captured caller before it's treated as stale and ignored. */
    private static final long FRESHNESS_WINDOW_MS = 3000L;

    /** Class-name prefixes the resolver skips. */
    private static final String[] SKIP_PREFIXES = {
            "cursedfate.",
            "com.qualatro.addonpatcher.",
            "net.minecraft.",
            "net.minecraftforge.",
            "com.mojang.",
            "org.spongepowered.asm.",
            "java.",
            "jdk.",
    };

    /** Lazy class → modid lookup (built once from {@code ModList.getMods()} + scan data). */
    private static Map<String, String> classToModId;

    /** Per-(player, technique) most-recent caller modid with capture timestamp. */
    private record CaptureKey(UUID player, String technique) {}
    private record Capture(String modId, long capturedAtMillis) {}
    /** Looked up by exact (player, technique) pair — no fallback. */
    private static final Map<CaptureKey, Capture> LAST_CALLER_MODID =
            new ConcurrentHashMap<>();

    private AddonCallerResolver() {}

    /**
     * Record the calling addon modid for the given (player, technique) pair.
     * No-op if the technique is null or empty, or if the call can't be
     * attributed to any loaded mod.
     */
    public static void recordCaller(UUID player, String technique) {
        // A null or empty technique records nothing.
        if (technique == null || technique.isEmpty()) return;
        String modId = resolveCallingModId();
        if (modId == null) {
            return;
        }
        // Overwrites any earlier capture for the pair and restarts its freshness clock.
        LAST_CALLER_MODID.put(new CaptureKey(player, technique),
                              new Capture(modId, System.currentTimeMillis()));
    }

    /**
     * Modid recorded for ({@code player}, {@code technique}), or null when no
     * exact-key capture exists or the capture is older than
     * {@link #FRESHNESS_WINDOW_MS}.
     */
    public static String lastCallerModId(UUID player, String technique) {
        Capture c = LAST_CALLER_MODID.get(new CaptureKey(player, technique));
        if (c == null) return null;
        // A capture older than 3000 ms reads as absent but stays in the map until cleared or
        // overwritten.
        if (System.currentTimeMillis() - c.capturedAtMillis() > FRESHNESS_WINDOW_MS) return null;
        return c.modId();
    }

    /** Forget a specific (player, technique) entry. */
    public static void clear(UUID player, String technique) {
        LAST_CALLER_MODID.remove(new CaptureKey(player, technique));
    }

    /** Forget every technique entry for {@code player}. */
    public static void clearAll(UUID player) {
        // Removes every key for this player through the map's live key view.
        LAST_CALLER_MODID.keySet().removeIf(k -> k.player().equals(player));
    }

    /**
     * Walk the current call stack top-down; return the first mod-class
     * frame's resolved mod id, skipping the framework packages in
     * {@link #SKIP_PREFIXES}.
     */
    private static String resolveCallingModId() {
        Map<String, String> lookup = classToModIdLookup();
        // Frames run innermost first, so the first mod class that is not skipped is the nearest
        // addon caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement frame : stack) {
            String cls = frame.getClassName();
            // The patcher's own package is in the skip list, so it never attributes a call to
            // itself.
            if (isFrameworkFrame(cls)) continue;
            String modId = lookup.get(cls);
            if (modId != null) return modId;
            // Nested or synthetic classes: fall back to the outer class name.
            int dollar = cls.indexOf('$');
            // dollar > 0 skips names that begin with '$', which have no outer class to fall back
            // to.
            if (dollar > 0) {
                modId = lookup.get(cls.substring(0, dollar));
                if (modId != null) return modId;
            }
        }
        return null;
    }

    private static boolean isFrameworkFrame(String cls) {
        for (String p : SKIP_PREFIXES) if (cls.startsWith(p)) return true;
        return false;
    }

    /**
     * Build (lazily, once) the {@code class name → modId} table by
     * walking every loaded mod's scan data.
     */
    private static synchronized Map<String, String> classToModIdLookup() {
        // Built once. If building throws partway, whatever was collected before the exception is
        // kept and never rebuilt.
        if (classToModId != null) return classToModId;
        Map<String, String> table = new HashMap<>();
        try {
            for (IModInfo mod : ModList.get().getMods()) {
                String modId = mod.getModId();
                ModFileScanData scanData = mod.getOwningFile().getFile().getScanResult();
                // A mod with no scan result contributes no classes.
                if (scanData == null) continue;
                for (ModFileScanData.ClassData cd : scanData.getClasses()) {
                    // If two mods list the same class name, the later one in getMods order wins.
                    table.put(cd.clazz().getClassName(), modId);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("AddonCallerResolver: failed to build class->modid lookup: {}",
                        e.toString());
        }
        classToModId = table;
        return classToModId;
    }
}
