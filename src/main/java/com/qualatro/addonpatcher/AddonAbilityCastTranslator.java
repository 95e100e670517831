package com.qualatro.addonpatcher;

import cursedfate.network.CursedfateModVariables;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cast-path translation: maps the virtual ability IDs of registered addon
 * techniques ({@code AbilityToCast} and {@code AbilityNum<N>}) onto the addon's
 * native ability IDs, disguises the player's technique as the addon technique
 * and forces {@code InnateMenuOpened} while translating.
 *
 * <p>Each server tick, a cast of a virtual ID or a held slot containing one
 * activates translation for that technique. Translation stays active for a
 * short grace window after the last observation; once it expires, the
 * technique disguise, {@code InnateMenuOpened} and the translated
 * {@code AbilityNum<N>} slots are restored and synced back to the client.
 *
 * <p>Techniques with a registered direct-dispatch executor bypass translation:
 * the executor is invoked directly and {@code AbilityToCast} is zeroed.
 */
@Mod.EventBusSubscriber
public final class AddonAbilityCastTranslator {

    private static final Logger LOGGER =
            LoggerFactory.getLogger("cursedfate_addon_patcher");

    /** Number of ticks translation stays active after the last observed cast or hold. */
    private static final int CAST_GRACE_TICKS = 5;

    /**
     * Action-bar slots are AbilityNum1 to AbilityNum22; every loop here is 1-based and inclusive.
     */
    private static final int MAX_ABILITY_NUM_SLOTS = 22;

    /** Tracks the technique currently translated for each player. UUID → technique. */
    private static final Map<UUID, String> activeTechnique = new HashMap<>();

    /** Remaining grace ticks per player; translation ends when it reaches zero. */
    private static final Map<UUID, Integer> graceRemaining = new HashMap<>();

    /** Pre-translation {@code InnateMenuOpened} and {@code AbilityNum<N>} values, plus
     * the native IDs written into each translated slot. */
    private static final Map<UUID, Boolean> originalInnateMenuOpened = new HashMap<>();
    private static final Map<UUID, Map<Integer, Double>> originalAbilityNumSlots = new HashMap<>();
    private static final Map<UUID, Map<Integer, Double>> appliedAbilityNumSlots = new HashMap<>();
    /**
     * Balance counter of external disguises per player; an entry is present while
     * at least one {@link #markExternalDisguise} call has not been balanced by
     * {@link #clearExternalDisguise}.
     */
    private static final Map<UUID, Integer> externalDisguiseCount = new ConcurrentHashMap<>();

    private AddonAbilityCastTranslator() {}

    /**
     * True while this translator has an active technique or while any external disguise is still
     * unbalanced.
     */
    public static boolean isTranslating(UUID playerId) {
        return activeTechnique.containsKey(playerId) || externalDisguiseCount.containsKey(playerId);
    }

    /** {@code true} only while this translator itself has an active technique for the player,
     * ignoring external disguises. */
    public static boolean isActivelyTranslating(UUID playerId) {
        return activeTechnique.containsKey(playerId);
    }

    /** {@code true} while any action-bar slot currently holds a translated native ID. */
    public static boolean isAbilityNumTranslationPending(UUID playerId) {
        Map<Integer, Double> app = appliedAbilityNumSlots.get(playerId);
        return app != null && !app.isEmpty();
    }

    /** The technique this player is currently mapped to, or null when idle. */
    public static String getActiveTechnique(UUID playerId) {
        return activeTechnique.get(playerId);
    }

    /** Register one external disguise for the player. */
    public static void markExternalDisguise(UUID playerId) {
        externalDisguiseCount.merge(playerId, 1, Integer::sum);
    }

    public static void clearExternalDisguise(UUID playerId) {
        // Decrements the balance and drops the entry at 1 or below, so a clear with no matching
        // mark does nothing.
        externalDisguiseCount.computeIfPresent(playerId, (id, count) -> count <= 1 ? null : count - 1);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Restore must run before the maps are cleared, since it reads the active technique and
        // the stashed originals.
        restorePendingTranslation(id, event.getEntity());
        activeTechnique.remove(id);
        graceRemaining.remove(id);
        originalInnateMenuOpened.remove(id);
        originalAbilityNumSlots.remove(id);
        appliedAbilityNumSlots.remove(id);
        externalDisguiseCount.remove(id);
        directDispatchHeld.remove(id);
        pendingCastClear.remove(id);
    }

    /** Per-player debounce: native ID of the last direct dispatch. Cleared when no
     * direct-dispatch cast is present, so the next cast fires again. */
    private static final Map<UUID, Double> directDispatchHeld = new HashMap<>();

    /** Native ID written into {@code AbilityToCast} by translation; zeroed once
     * translation ends if it is still present. */
    private static final Map<UUID, Double> pendingCastClear = new HashMap<>();

    private static boolean dispatchDirectlyIfRegistered(UUID id, Player player,
                                                        CursedfateModVariables.PlayerVariables pv,
                                                        TechniqueEntry entry) {
        // Slot index is the cast ID minus the technique's base, truncated to int; e.g. base 100
        // and cast 103 give index 3.
        int slotIndex = (int) pv.AbilityToCast - entry.virtualIdBase();
        Double nativeId = (slotIndex >= 0 && slotIndex < 6 && entry.slots()[slotIndex] != null)
                ? entry.slots()[slotIndex].nativeId() : null;
        var executor = (nativeId != null)
                ? AddonDirectDispatchRegistry.find(entry.technique(), entry.addonModId(), nativeId)
                : null;
        if (executor == null) {
            // No executor for this cast, so the debounce is cleared and a later executor cast
            // fires again.
            directDispatchHeld.remove(id);
            return false;
        }
        // Only fire on transition: the same native ID was already dispatched.
        if (nativeId.equals(directDispatchHeld.get(id))) {
            // Keep AbilityToCast pinned at 0 so the cast isn't processed again.
            pv.AbilityToCast = 0.0;
            pv.syncPlayerVariables(player);
            return true;
        }
        directDispatchHeld.put(id, nativeId);
        // slotIndex + 1 turns the 0-based slot index into a 1-based hotbar number, used only when
        // no action-bar slot holds the cast ID.
        int hotbarSlot = resolveHotbarSlot(id, pv, (int) pv.AbilityToCast, slotIndex + 1);
        executor.execute(player.m_9236_(), player, hotbarSlot);
        // Consume the cast and sync.
        pv.AbilityToCast = 0.0;
        pv.syncPlayerVariables(player);
        return true;
    }

    /** Find which action-bar slot holds {@code virtualId}, reading pre-translation
     * values where a slot has been translated. Prefers the held slot; falls back to
     * a scan of all 22 slots, then to the held slot, then to the supplied default. */
    private static int resolveHotbarSlot(UUID id,
                                         CursedfateModVariables.PlayerVariables pv,
                                         int virtualId, int fallbackSlot) {
        int held = (int) pv.AbilityNumHeld;
        // The held slot wins first, so when the same virtual ID sits in two slots the one the
        // player holds is reported.
        if (held >= 1 && held <= MAX_ABILITY_NUM_SLOTS
                && (int) peekVirtualAbilityNum(id, pv, held) == virtualId) {
            return held;
        }
        for (int i = 1; i <= MAX_ABILITY_NUM_SLOTS; i++) {
            if ((int) peekVirtualAbilityNum(id, pv, i) == virtualId) return i;
        }
        // No slot holds the ID: use the held slot if it is in 1 to 22, else the caller's default.
        return (held >= 1 && held <= MAX_ABILITY_NUM_SLOTS) ? held : fallbackSlot;
    }

    private static double readAbilityNum(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // -1.0 marks a slot whose field is missing or unreadable.
            return (double) pv.getClass().getField("AbilityNum" + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            return -1.0;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTickHighest(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        UUID id = event.player.m_20148_();
        CursedfateModVariables.PlayerVariables pv = event.player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) {
            // Without the capability nothing can be translated, so any translation still in effect
            // is undone.
            restorePendingTranslation(id, event.player);
            return;
        }
        String oldActive = activeTechnique.get(id);

        TechniqueEntry castMatch = AddonTechniqueRegistry.findByVirtualId(pv.AbilityToCast);
        // A direct dispatch ends the tick here and leaves translation state untouched for that
        // tick.
        if (castMatch != null && dispatchDirectlyIfRegistered(id, event.player, pv, castMatch)) return;
        // No virtual cast this tick, so the direct-dispatch debounce is reset.
        if (castMatch == null) directDispatchHeld.remove(id);
        String newActive = null;
        if (castMatch != null) {
            newActive = castMatch.technique();
        } else if (anyAbilityHeld(pv)) {
            // Held without a cast: resolve the technique from the held slot's
            // pre-translation value.
            TechniqueEntry holdEntry = findTechniqueForHeldSlotPeek(id, pv);
            // Direct-dispatch techniques are not activated by holding alone.
            if (holdEntry != null
                    && !AddonDirectDispatchRegistry.hasAny(holdEntry.technique(), holdEntry.addonModId())) {
                newActive = holdEntry.technique();
            }
        }
        // Steady state means the same technique as last tick with the disguise still in place;
        // grace is refreshed without popping and re-pushing the disguise.
        boolean steadyState = (newActive != null)
                && newActive.equals(oldActive)
                && newActive.equals(pv.Technique);
        if (steadyState) {
            graceRemaining.put(id, CAST_GRACE_TICKS);
            TechniqueEntry entry = AddonTechniqueRegistry.find(newActive);
            if (entry != null) {
                // Restoring before translating rebuilds the stash each tick: slots the player
                // changed since last tick are dropped, and slots that now hold a virtual ID are
                // picked up.
                restoreAbilityNumSlotsOnly(id, pv, event.player);
                translateAbilityNumSlots(id, pv, entry);
                if (castMatch != null) {
                    int slotIndex = (int) pv.AbilityToCast - entry.virtualIdBase();
                    if (slotIndex >= 0 && slotIndex < 6 && entry.slots()[slotIndex] != null) {
                        pv.AbilityToCast = entry.slots()[slotIndex].nativeId();
                        // The native ID is recorded so it can be zeroed when translation ends, if
                        // nothing has replaced it by then.
                        pendingCastClear.put(id, pv.AbilityToCast);
                    }
                }
            }
            return;
        }

        // Every non-steady tick first undoes the previous translation in full, then reapplies it
        // from scratch below.
        restorePendingTranslation(id, event.player);
        // A cast takes priority over a hold; both reset the grace to 5.
        if (castMatch != null) {
            activeTechnique.put(id, castMatch.technique());
            graceRemaining.put(id, CAST_GRACE_TICKS);
        } else if (newActive != null) {
            activeTechnique.put(id, newActive);
            graceRemaining.put(id, CAST_GRACE_TICKS);
        }

        String active = activeTechnique.get(id);
        Integer remaining = graceRemaining.get(id);
        // Grace counts down once per tick. A cast sets 5 and this tick leaves 4; with no further
        // cast or hold, translation is reapplied on the next four ticks and ends on the fifth.
        if (active != null && remaining != null && remaining > 0) {
            graceRemaining.put(id, remaining - 1);

            TechniqueEntry entry = AddonTechniqueRegistry.find(active);
            // The technique is no longer registered: drop its state without disguising.
            if (entry == null) {
                activeTechnique.remove(id);
                graceRemaining.remove(id);
                return;
            }

            // The disguise and forced InnateMenuOpened are undone by restorePendingTranslation
            // using the value stashed here.
            TechniqueDisguiseStack.pushPersistent(event.player, active);
            originalInnateMenuOpened.put(id, pv.InnateMenuOpened);
            pv.InnateMenuOpened = true;

            // Only a cast belonging to the active technique is rewritten to its native ID.
            if (castMatch != null && castMatch.technique().equals(active)) {
                int slotIndex = (int) pv.AbilityToCast - entry.virtualIdBase();
                if (slotIndex >= 0 && slotIndex < 6 && entry.slots()[slotIndex] != null) {
                    pv.AbilityToCast = entry.slots()[slotIndex].nativeId();
                    pendingCastClear.put(id, pv.AbilityToCast);
                }
            }
            translateAbilityNumSlots(id, pv, entry);

        } else {
            activeTechnique.remove(id);
            graceRemaining.remove(id);
            Double staleCast = pendingCastClear.remove(id);
            // AbilityToCast is zeroed only if it still holds the native ID this translator wrote,
            // so a cast set since then is kept.
            if (staleCast != null && pv.AbilityToCast == staleCast) {
                pv.AbilityToCast = 0.0;
                pv.syncPlayerVariables(event.player);
            }
        }
    }

    /** Whether any hold bit is set: {@code holdability} or {@code holdability1..11}. */
    private static boolean anyAbilityHeld(CursedfateModVariables.PlayerVariables pv) {
        // Checks holdability, then holdability1 to holdability11; missing fields count as not
        // held.
        Class<?> clazz = pv.getClass();
        if (readBooleanField(clazz, pv, "holdability")) return true;
        for (int i = 1; i <= MAX_HOLDABILITY_SLOTS; i++) {
            if (readBooleanField(clazz, pv, "holdability" + i)) return true;
        }
        return false;
    }

    private static final int MAX_HOLDABILITY_SLOTS = 11;

    /** Read a boolean field by name; returns {@code false} on access failure. */
    private static boolean readBooleanField(Class<?> clazz,
                                            CursedfateModVariables.PlayerVariables pv,
                                            String name) {
        try {
            return (boolean) clazz.getField(name).get(pv);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /** Ability id at hotbar slot {@code slot}, preferring the stashed pre-translation
     * value for translated slots and falling back to a fresh field read otherwise. */
    private static double peekVirtualAbilityNum(UUID id,
                                                CursedfateModVariables.PlayerVariables pv,
                                                int slot) {
        // Translated slots hold native IDs, so the stash gives back the virtual ID the player
        // actually placed.
        Map<Integer, Double> stashed = originalAbilityNumSlots.get(id);
        Double real = stashed == null ? null : stashed.get(slot);
        if (real != null) return real;
        return readAbilityNum(pv, slot);
    }

    /** Find which addon technique covers the player's held hotbar slot, via
     * {@code AbilityNumHeld} → {@code AbilityNum<N>} → virtual id. Returns
     * {@code null} when the held slot is outside 1..22 or no entry matches. */
    private static TechniqueEntry findTechniqueForHeldSlotPeek(UUID id,
                                                               CursedfateModVariables.PlayerVariables pv) {
        int held = (int) pv.AbilityNumHeld;
        if (held < 1 || held > MAX_ABILITY_NUM_SLOTS) return null;
        return AddonTechniqueRegistry.findByVirtualId(peekVirtualAbilityNum(id, pv, held));
    }

    private static void translateAbilityNumSlots(UUID id,
                                                 CursedfateModVariables.PlayerVariables pv,
                                                 TechniqueEntry entry) {
        Class<?> clazz = pv.getClass();
        Map<Integer, Double> stashed = null;
        Map<Integer, Double> applied = null;
        for (int i = 1; i <= MAX_ABILITY_NUM_SLOTS; i++) {
            try {
                Field f = clazz.getField("AbilityNum" + i);
                double cur = (double) f.get(pv);
                // Only values in [base, base + 6) are this technique's virtual IDs; e.g. base 200
                // covers 200 to 205.
                if (cur < entry.virtualIdBase() || cur >= entry.virtualIdBase() + 6) continue;
                int idx = (int) cur - entry.virtualIdBase();
                // A slot with no definition keeps its virtual ID.
                if (entry.slots()[idx] == null) continue;

                // The maps are created only on the first matching slot, so a player with none gets
                // no entry and isAbilityNumTranslationPending stays false.
                if (stashed == null) {
                    stashed = originalAbilityNumSlots.computeIfAbsent(id, k -> new HashMap<>());
                    applied = appliedAbilityNumSlots.computeIfAbsent(id, k -> new HashMap<>());
                }
                double nativeId = entry.slots()[idx].nativeId();
                stashed.put(i, cur);
                applied.put(i, nativeId);
                f.set(pv, nativeId);
            } catch (ReflectiveOperationException ignored) {}
        }
    }

    private static void restoreAbilityNumSlotsOnly(UUID id,
                                                   CursedfateModVariables.PlayerVariables pv,
                                                   Player player) {
        // Both maps are removed up front, so a slot whose restore fails is dropped rather than
        // retried.
        Map<Integer, Double> origAN = originalAbilityNumSlots.remove(id);
        Map<Integer, Double> appliedAN = appliedAbilityNumSlots.remove(id);
        if (origAN == null) return;

        Class<?> clazz = pv.getClass();
        boolean wrote = false;
        for (Map.Entry<Integer, Double> e : origAN.entrySet()) {
            try {
                Field f = clazz.getField("AbilityNum" + e.getKey());
                Double expectedApplied = (appliedAN == null) ? null : appliedAN.get(e.getKey());
                // A slot is put back only if it still holds the native ID written into it; a slot
                // the player changed in the meantime keeps its new value.
                if (expectedApplied != null && (double) f.get(pv) == expectedApplied) {
                    f.set(pv, e.getValue());
                    wrote = true;
                }
            } catch (ReflectiveOperationException ex) {
                LOGGER.warn("AddonAbilityCastTranslator: failed to restore AbilityNum{}: {}",
                        e.getKey(), ex.toString());
            }
        }
        // Syncs only when at least one slot was written back.
        if (wrote) pv.syncPlayerVariables(player);
    }

    private static void restorePendingTranslation(UUID id, Player player) {
        String appliedTech = activeTechnique.get(id);
        // There is nothing to undo unless this translator has an active technique; external
        // disguise counts are left alone.
        if (appliedTech == null) return;

        var pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // The stashes are removed before the capability check, so they are discarded even when
        // nothing can be written back.
        Boolean origIM = originalInnateMenuOpened.remove(id);
        Map<Integer, Double> origAN = originalAbilityNumSlots.remove(id);
        Map<Integer, Double> appliedAN = appliedAbilityNumSlots.remove(id);
        if (pv == null) return;

        TechniqueDisguiseStack.popAs(player, appliedTech);
        if (origIM != null) {
            // InnateMenuOpened is restored only while it is still true; if something closed it
            // meanwhile, it stays closed.
            if (pv.InnateMenuOpened) pv.InnateMenuOpened = origIM;
        }

        if (origAN != null) {
            Class<?> clazz = pv.getClass();
            for (Map.Entry<Integer, Double> e : origAN.entrySet()) {
                try {
                    Field f = clazz.getField("AbilityNum" + e.getKey());
                    Double expectedApplied = (appliedAN == null) ? null : appliedAN.get(e.getKey());
                    if (expectedApplied != null && (double) f.get(pv) == expectedApplied) {
                        f.set(pv, e.getValue());
                    }
                } catch (ReflectiveOperationException ex) {
                    LOGGER.warn("AddonAbilityCastTranslator: failed to restore AbilityNum{}: {}",
                            e.getKey(), ex.toString());
                }
            }
        }
        // Always syncs once the capability is present, even if no slot was written.
        pv.syncPlayerVariables(player);
    }
}
