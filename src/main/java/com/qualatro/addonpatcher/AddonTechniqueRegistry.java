package com.qualatro.addonpatcher;

import com.qualatro.addonpatcher.network.AddonPatcherNetwork;
import com.qualatro.addonpatcher.network.TechniqueEntryPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side registry of addon techniques. Discovers a technique when a player tick sees
 * one that is not part of the base mod, snapshots its six ability slots, and persists the
 * result. Discovered techniques are sent to all connected clients on change and to every
 * player on login.
 */
@Mod.EventBusSubscriber
public final class AddonTechniqueRegistry
{

    /**
     * Shared logger name with the other registries, so all their warnings appear under one source.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("cursedfate_addon_patcher");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Ticks a technique must keep an unchanged slot snapshot before it is committed.
     */
    private static final int STABILITY_TICKS = 10;

    /**
     * Base mod techniques; excluded from live discovery.
     */
    private static final Set<String> KNOWN_BASE_TECHNIQUES = Set.of(
            "LimitLess",
            "Shrine",
            "WoggieBoggie",
            "PrivatePureLoveTrain",
            "Puppet Manipulation",
            "Vessel",
            "Cursed Partners",
            "Heavenly Restriction",
            "Star Rage",
            "Disaster Flames",
            "Soul Shrine",
            "Blood Manipulation",
            "Calamitous Shrine",
            "Unsealed LimitLess",
            "Idle Transfiguration"
    );

    /**
     * Techniques excluded from live discovery by other code. Populated via
     * {@link #registerExcludedTechnique(String)}.
     */
    private static final Set<String> EXTERNALLY_EXCLUDED_TECHNIQUES = new HashSet<>();

    /**
     * Registers a technique to be excluded from auto discovery.
     *
     * @param technique the technique variable value (CursedfateModVariables.Technique) to exclude
     */
    public static void registerExcludedTechnique(String technique) {
        EXTERNALLY_EXCLUDED_TECHNIQUES.add(technique);
    }

    /**
     * Keyed by the technique string. Each entry owns six consecutive virtual ids starting at its
     * virtualIdBase.
     */
    private static final Map<String, TechniqueEntry> ENTRIES = new HashMap<>();

    /**
     * Per player pending snapshot, paired with how many consecutive ticks the same
     * snapshot has been observed. Committed once {@link #STABILITY_TICKS} is reached.
     */
    private static final Map<UUID, PendingSnapshot> PENDING = new HashMap<>();

    /** Next free virtual id base to allocate, starting past the native slots 113..118. */
    private static int nextVirtualIdBase = AtlasDimensions.FIRST_VIRTUAL_ID;
    /**
     * Makes load() run once. ENTRIES and nextVirtualIdBase are never reset, so a later server
     * start in the same process keeps the in-memory catalog.
     */
    private static boolean loaded = false;

    private AddonTechniqueRegistry() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        load();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // PacketDistributor.PLAYER needs a ServerPlayer; other player types get nothing.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            for (TechniqueEntry entry : ENTRIES.values()) {
                // One packet per entry, so a login with N known techniques sends N packets.
                AddonPatcherNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new TechniqueEntryPacket(entry));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the pending snapshot makes a rejoining player restart the stability count from
        // 1.
        PENDING.remove(event.getEntity().m_20148_());
        RawAbilityRegistrationTracker.clear(event.getEntity().m_20148_());
        AddonCallerResolver.clearAll(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is processed, so each player is sampled once per tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = event.player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || pv.Technique == null || pv.Technique.isEmpty()) {
            return;
        }
        // Externally excluded techniques are never captured.
        if (EXTERNALLY_EXCLUDED_TECHNIQUES.contains(pv.Technique)) {
            return;
        }
        // Base mod techniques are never captured.
        if (KNOWN_BASE_TECHNIQUES.contains(pv.Technique)) {
            return;
        }

        // Only read live state while slot 1 points at a native custom ability (113..118).
        double slot1Id = menuAbilitySlotId(pv, 1);
        // Slot 1 gates the whole tick. If it holds anything outside 113..118, no slot is read,
        // even ones the tracker could supply.
        if (slot1Id < AtlasDimensions.NATIVE_CUSTOM_ABILITY_MIN || slot1Id > AtlasDimensions.NATIVE_CUSTOM_ABILITY_MAX) {
            return;
        }

        String technique = pv.Technique;

        // While the technique has no entry or still has an empty slot, set InnateMenuOpened and sync.
        TechniqueEntry prior = ENTRIES.get(technique);
        boolean hasUndiscoveredSlot = prior == null
                || Arrays.stream(prior.slots()).anyMatch(Objects::isNull);
        // The flag is set and synced only on its false-to-true transition, so no sync packet goes
        // out on every tick.
        if (hasUndiscoveredSlot && !pv.InnateMenuOpened) {
            pv.InnateMenuOpened = true;
            pv.syncPlayerVariables(event.player);
        }

        // Read native slots from the menu fields, other slots from the raw registration tracker.
        AbilitySlotData[] discovered = new AbilitySlotData[6];
        // Menu slots are 1-based; the array index is slot - 1.
        for (int slot = 1; slot <= 6; slot++) {
            double nativeId = menuAbilitySlotId(pv, slot);
            if (nativeId >= AtlasDimensions.NATIVE_CUSTOM_ABILITY_MIN && nativeId <= AtlasDimensions.NATIVE_CUSTOM_ABILITY_MAX) {
                discovered[slot - 1] = new AbilitySlotData(
                        nativeId,
                        abilityMenuDescription(pv, slot),
                        guiAbilityFlowChant(pv, slot));
            } else {
                // With no tracker data the slot stays null. A null slot is skipped at commit and
                // never clears an entry's slot.
                RawAbilityRegistrationTracker.RawSlot raw =
                        RawAbilityRegistrationTracker.get(event.player.m_20148_(), slot, technique);
                if (raw != null) {
                    // The id is synthesized from the slot position, e.g. slot 3 gives 113 + 2 =
                    // 115.
                    discovered[slot - 1] = new AbilitySlotData(
                            AtlasDimensions.NATIVE_CUSTOM_ABILITY_MIN + (slot - 1),
                            raw.description(),
                            raw.chantCost());
                }
            }
        }

        PendingSnapshot pending = PENDING.computeIfAbsent(event.player.m_20148_(), k -> new PendingSnapshot());
        // Any change of technique or of any slot resets the count to 1. A commit therefore needs
        // 10 consecutive identical reads.
        if (technique.equals(pending.technique) && Arrays.equals(discovered, pending.slots)) {
            pending.stableTicks++;
        } else {
            pending.technique = technique;
            pending.slots = discovered;
            pending.stableTicks = 1;
        }
        // Once reached, stableTicks keeps growing, so every later stable tick runs the merge
        // below. sameCoreData turns those ticks into no-ops.
        if (pending.stableTicks < STABILITY_TICKS) {
            return;
        }

        // Stable long enough. Merge into the technique's entry slot by slot; the first
        // capture of a technique allocates its virtual id block.
        TechniqueEntry entry = ENTRIES.get(technique);
        boolean changed = false;
        if (entry == null) {
            // Attribute the new entry to the mod that last registered abilities for this technique.
            String addonModId = AddonCallerResolver.lastCallerModId(event.player.m_20148_(), technique);
            // The caller record is consumed so it is not attributed again.
            AddonCallerResolver.clear(event.player.m_20148_(), technique);
            // The id block is allocated even if no slot survives the checks below. The new,
            // possibly empty entry is still saved and broadcast.
            entry = new TechniqueEntry(technique, allocateVirtualIdBase(), new AbilitySlotData[6], addonModId);
            ENTRIES.put(technique, entry);
            changed = true;
        } else if (entry.addonModId() == null) {
            // Backfill the attribution of an existing entry once a caller is known.
            String addonModId = AddonCallerResolver.lastCallerModId(event.player.m_20148_(), technique);
            if (addonModId != null) {
                AddonCallerResolver.clear(event.player.m_20148_(), technique);
                // The replacement entry keeps the same id base, so virtual ids already handed out
                // stay valid.
                entry = new TechniqueEntry(entry.technique(), entry.virtualIdBase(), entry.slots(), addonModId);
                ENTRIES.put(technique, entry);
                changed = true;
            }
        }
        // Merging is per slot. A committed slot is only ever replaced, never emptied.
        for (int i = 0; i < 6; i++) {
            if (discovered[i] == null) {
                continue;
            }
            // Unchanged core data: nothing to commit.
            if (sameCoreData(discovered[i], entry.slots()[i])) {
                continue;
            }
            // Reject a description already committed to the same slot of another technique.
            if (describedByAnotherTechnique(technique, i, discovered[i].description()) != null) {
                continue;
            }
            // Commit the slot together with its rich description lines.
            List<String> richLines = extractRichDescription(event.player, pv, discovered[i].nativeId());
            // This writes into the array returned by entry.slots().
            entry.slots()[i] = new AbilitySlotData(
                    discovered[i].nativeId(),
                    discovered[i].description(),
                    discovered[i].chantCost(),
                    richLines);
            changed = true;
        }
        // save() rewrites the whole file on every change; the entry is then broadcast to every
        // connected client.
        if (changed) {
            save();
            AddonPatcherNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new TechniqueEntryPacket(entry));
        }
    }

    public static TechniqueEntry find(String technique) {
        return ENTRIES.get(technique);
    }

    public static Collection<TechniqueEntry> all() {
        // Callers get an unmodifiable snapshot; later discoveries do not appear in it.
        return List.copyOf(ENTRIES.values());
    }

    /**
     * True when a freshly read slot has the same id, description and cost as the committed one.
     * Rich description lines are not compared.
     */
    private static boolean sameCoreData(AbilitySlotData freshlyRead, AbilitySlotData committed) {
        // A null committed slot never matches, so the first read of a slot always commits.
        return committed != null
                && freshlyRead.nativeId() == committed.nativeId()
                && freshlyRead.description().equals(committed.description())
                && freshlyRead.chantCost() == committed.chantCost();
    }

    /**
     * Returns the other technique whose committed slot at the same index already carries this
     * description, or {@code null} when there is none.
     *
     * @param candidateTechnique the technique being captured (excluded from the scan)
     * @param slotIndex          zero based slot index
     * @param description        the freshly read slot description
     */
    private static String describedByAnotherTechnique(String candidateTechnique, int slotIndex, String description) {
        for (Map.Entry<String, TechniqueEntry> other : ENTRIES.entrySet()) {
            if (other.getKey().equals(candidateTechnique)) {
                continue;
            }
            AbilitySlotData otherSlot = other.getValue().slots()[slotIndex];
            // Only the null-ness of the result is used, so HashMap iteration order doesn't matter.
            if (otherSlot != null && description.equals(otherSlot.description())) {
                return other.getKey();
            }
        }
        return null;
    }

    /**
     * Collects up to seven non-empty rich description lines for an ability by temporarily
     * pointing the player's menu at it.
     */
    private static List<String> extractRichDescription(Player player, CursedfateModVariables.PlayerVariables pv, double nativeId) {
        // The procedure receives only the player and a line number, so the ability is selected
        // through these fields. The finally block restores them even if the procedure throws.
        String originalMenu = pv.Menu;
        double originalAbilityToBind = pv.AbilityToBind;
        pv.Menu = "Innate";
        pv.AbilityToBind = nativeId;
        try {
            List<String> lines = new ArrayList<>();
            // Null and empty lines are dropped, so the result holds 0 to 7 lines with the gaps
            // closed.
            for (int line = 1; line <= 7; line++) {
                String text = AbilityReturnDescrisionProcedure.execute(player, line);
                if (text != null && !text.isEmpty()) {
                    lines.add(text);
                }
            }
            return lines;
        } finally {
            pv.Menu = originalMenu;
            pv.AbilityToBind = originalAbilityToBind;
        }
    }

    /**
     * Maps a virtual ability id back to the technique entry whose six-id block contains it.
     * Non-integral ids and ids in no block return {@code null}.
     */
    public static TechniqueEntry findByVirtualId(double virtualId) {
        // Non-integral ids fail this check, e.g. 120.5. NaN casts to 0 and oversized values
        // saturate, so neither equals its cast and both return null.
        int id = (int) virtualId;
        if (id != virtualId) {
            return null;
        }
        for (TechniqueEntry entry : ENTRIES.values()) {
            // The block is [base, base + 6): base 119 covers 119..124, and 125 belongs to the next
            // block.
            if (id >= entry.virtualIdBase() && id < entry.virtualIdBase() + 6) {
                return entry;
            }
        }
        return null;
    }

    private static int allocateVirtualIdBase() {
        // The counter advances even past the limit. Exhaustion is only logged and the base is
        // still returned. From 119 the bases go 119, 125, …, 989 (ids 989..994); 995 is the first
        // to warn.
        int base = nextVirtualIdBase;
        nextVirtualIdBase += 6;
        if (base > AtlasDimensions.LAST_ALLOCATABLE_VIRTUAL_ID_BASE) {
            LOGGER.warn(
                    "AddonTechniqueRegistry: virtual id space exhausted (base {} exceeds last allocatable {}) - raise AtlasDimensions.TOTAL_CELLS",
                    base,
                    AtlasDimensions.LAST_ALLOCATABLE_VIRTUAL_ID_BASE);
        }
        return base;
    }

    /**
     * slot must be 1..6; anything else throws.
     */
    private static double menuAbilitySlotId(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.MenuAbilitySlotId1;
            case 2 -> pv.MenuAbilitySlotId2;
            case 3 -> pv.MenuAbilitySlotId3;
            case 4 -> pv.MenuAbilitySlotId4;
            case 5 -> pv.MenuAbilitySlotId5;
            case 6 -> pv.MenuAbilitySlotId6;
            default -> throw new IllegalArgumentException("slot " + slot);
        };
    }

    private static String abilityMenuDescription(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.AbilityMenuDescribsion1;
            case 2 -> pv.AbilityMenuDescribsion2;
            case 3 -> pv.AbilityMenuDescribsion3;
            case 4 -> pv.AbilityMenuDescribsion4;
            case 5 -> pv.AbilityMenuDescribsion5;
            case 6 -> pv.AbilityMenuDescribsion6;
            default -> throw new IllegalArgumentException("slot " + slot);
        };
    }

    private static double guiAbilityFlowChant(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.GuiAbilityFlowChant1;
            case 2 -> pv.GuiAbilityFlowChant2;
            case 3 -> pv.GuiAbilityFlowChant3;
            case 4 -> pv.GuiAbilityFlowChant4;
            case 5 -> pv.GuiAbilityFlowChant5;
            case 6 -> pv.GuiAbilityFlowChant6;
            default -> throw new IllegalArgumentException("slot " + slot);
        };
    }

    private static Path storageFile() {
        return FMLPaths.CONFIGDIR.get().resolve("cursedfate_addon_patcher").resolve("discovered_techniques.json");
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        // Persisted rows load first, so seed rows never shadow them and seeded bases are allocated
        // past every persisted block.
        boolean purgedAny = loadPersisted();
        boolean seededAny = loadDefaultSeed();

        // Persist only when something changed (a purge or a seeded entry).
        if (purgedAny || seededAny) {
            save();
        }
    }

    /**
     * Reads the persisted catalog, dropping any row that is a base technique, and advances
     * the next virtual id base past every loaded block.
     *
     * @return true when a base technique row was dropped and the file must be re written
     */
    private static boolean loadPersisted() {
        Path file = storageFile();
        if (!Files.exists(file)) {
            return false;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PersistedTechnique[] persisted = GSON.fromJson(reader, PersistedTechnique[].class);
            // Gson returns null for an empty file.
            if (persisted == null) {
                return false;
            }
            boolean purgedAny = false;
            for (PersistedTechnique p : persisted) {
                if (KNOWN_BASE_TECHNIQUES.contains(p.technique)) {
                    purgedAny = true;
                    continue;
                }
                // With duplicate rows the later one wins, but both still advance
                // nextVirtualIdBase.
                ENTRIES.put(p.technique, new TechniqueEntry(p.technique, p.virtualIdBase, slotsFrom(p), p.addonModId));
                // E.g. a loaded base of 125 lifts the next base to at least 131. Dropped base rows
                // do not advance it, so their ids can be reused.
                nextVirtualIdBase = Math.max(nextVirtualIdBase, p.virtualIdBase + 6);
            }
            return purgedAny;
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("AddonTechniqueRegistry: failed to load {}: {}", file, e.toString());
            return false;
        }
    }

    /**
     * Seeds the bundled default technique catalog from the mod resources beneath the persisted
     * one: a technique is installed only when it has no entry yet, is not a base technique and
     * its contributing mod is loaded.
     *
     * @return true when at least one seed entry was installed
     */
    private static boolean loadDefaultSeed() {
        InputStream stream = AddonTechniqueRegistry.class.getResourceAsStream("/cursedfate_addon_patcher/default_discovered_techniques.json");
        // A missing bundled resource just means no seeding.
        if (stream == null) {
            return false;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            PersistedTechnique[] seed = GSON.fromJson(reader, PersistedTechnique[].class);
            if (seed == null) {
                return false;
            }
            boolean seededAny = false;
            for (PersistedTechnique p : seed) {
                if (ENTRIES.containsKey(p.technique) || KNOWN_BASE_TECHNIQUES.contains(p.technique)) {
                    continue;
                }
                // Seed entries need a named contributing mod that is loaded.
                if (p.addonModId == null || !ModList.get().isLoaded(p.addonModId)) {
                    continue;
                }
                // A seed row's own virtualIdBase is ignored; each installed seed gets a fresh
                // block.
                int virtualIdBase = allocateVirtualIdBase();
                ENTRIES.put(p.technique, new TechniqueEntry(p.technique, virtualIdBase, slotsFrom(p), p.addonModId));
                seededAny = true;
            }
            return seededAny;
        } catch (IOException e) {
            LOGGER.warn("AddonTechniqueRegistry: failed to load bundled default technique catalog: {}", e.toString());
            return false;
        }
    }

    /** Rehydrates a persisted technique's six (nullable) slots; a native id of 0 counts as empty. */
    private static AbilitySlotData[] slotsFrom(PersistedTechnique p) {
        AbilitySlotData[] slots = new AbilitySlotData[6];
        for (int i = 0; i < 6; i++) {
            // Each row needs a slots array of at least six elements; a shorter or missing one
            // throws here. A missing nativeId reads as 0 and counts as an empty slot.
            if (p.slots[i] != null && p.slots[i].nativeId != 0.0D) {
                List<String> richDescriptionLines = p.slots[i].richDescriptionLines == null
                        ? List.of() : List.of(p.slots[i].richDescriptionLines);
                slots[i] = new AbilitySlotData(p.slots[i].nativeId, p.slots[i].description, p.slots[i].chantCost, richDescriptionLines);
            }
        }
        return slots;
    }

    private static void save() {
        Path file = storageFile();
        try {
            Files.createDirectories(file.getParent());
            // Rows follow HashMap order, so their order in the file is not stable between saves.
            PersistedTechnique[] persisted = new PersistedTechnique[ENTRIES.size()];
            int i = 0;
            for (TechniqueEntry entry : ENTRIES.values()) {
                persisted[i++] = PersistedTechnique.from(entry);
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(persisted, writer);
            }
        } catch (IOException e) {
            // A failed save is only logged; the in-memory catalog stays as it is.
            LOGGER.warn("AddonTechniqueRegistry: failed to save {}: {}", file, e.toString());
        }
    }

    /** A held pending snapshot and how many consecutive ticks it has held unchanged. */
    private static final class PendingSnapshot {
        /**
         * These fields are reset together whenever the technique or any slot changes.
         */
        String technique;
        AbilitySlotData[] slots;
        int stableTicks;
    }

    /**
     * Gson friendly mirror of {@link TechniqueEntry}.
     */
    private static final class PersistedTechnique {
        String technique;
        int virtualIdBase;
        PersistedSlot[] slots;
        String addonModId;

        static PersistedTechnique from(TechniqueEntry entry) {
            PersistedTechnique p = new PersistedTechnique();
            p.technique = entry.technique();
            p.virtualIdBase = entry.virtualIdBase();
            p.addonModId = entry.addonModId();
            p.slots = new PersistedSlot[6];
            for (int i = 0; i < 6; i++) {
                AbilitySlotData slot = entry.slots()[i];
                if (slot != null) {
                    PersistedSlot ps = new PersistedSlot();
                    ps.nativeId = slot.nativeId();
                    ps.description = slot.description();
                    ps.chantCost = slot.chantCost();
                    ps.richDescriptionLines = slot.richDescriptionLines().toArray(new String[0]);
                    p.slots[i] = ps;
                }
            }
            return p;
        }
    }

    private static final class PersistedSlot {
        double nativeId;
        String description;
        double chantCost;
        String[] richDescriptionLines;
    }
}
