package com.qualatro.addonpatcher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Per-technique, per-native-id direct-dispatch hooks. When
 * {@link AddonAbilityCastTranslator} sees {@code AbilityToCast} matching a slot whose
 * native id has a registered executor, it invokes the executor with
 * {@code (level, player, hotbarSlot)} and zeros {@code AbilityToCast}.
 *
 * <p>Lookup is {@code (technique, addonModId, nativeId)} so the same native id can be
 * dispatched differently by two different addons loaded simultaneously.
 */
public final class AddonDirectDispatchRegistry {

    @FunctionalInterface
    public interface Executor {
        /** Fire the ability. {@code hotbarSlot} is the action-bar slot the cast came from. */
        void execute(LevelAccessor level, Entity player, int hotbarSlot);
    }

    /** Outer key: technique|addonModId. Inner key: native ability id. */
    private static final Map<String, Map<Double, Executor>> EXECUTORS = new HashMap<>();

    private AddonDirectDispatchRegistry() {}

    /** Register an executor. Replaces silently if the same key already exists. */
    public static void register(String technique, String addonModId, double nativeAbilityId,
                                Executor executor) {
        // The inner map is created on the first registration for a technique and addon pair.
        EXECUTORS.computeIfAbsent(key(technique, addonModId), k -> new HashMap<>())
                 .put(nativeAbilityId, executor);
    }

    /** Return the executor for {@code nativeAbilityId} on this technique/addon, or null. */
    public static Executor find(String technique, String addonModId, double nativeAbilityId) {
        Map<Double, Executor> byId = EXECUTORS.get(key(technique, addonModId));
        // Keys are boxed Doubles, so the native ID must match exactly.
        return (byId == null) ? null : byId.get(nativeAbilityId);
    }

    /** True if any executor is registered for this technique/addon. */
    public static boolean hasAny(String technique, String addonModId) {
        Map<Double, Executor> byId = EXECUTORS.get(key(technique, addonModId));
        // Lets the translator stop a hold alone from activating a technique that has
        // direct-dispatch executors.
        return byId != null && !byId.isEmpty();
    }

    private static String key(String technique, String addonModId) {
        // E.g. technique "a" and mod "b" give "a|b"; a null part becomes the text "null".
        return technique + "|" + addonModId;
    }
}
