/*
 * Keeps the client's shared abilities atlas and custom technique icon usable while addons register
 * their own textures under the same locations. On each client tick where mc.f_91073_ is set, it
 * runs these steps in order: width repair, blank-cell healing, icon healing, source correlation,
 * then mod-id probing. The two render-pre events rerun only the first two steps, so a swap between
 * ticks is repaired before it is drawn. Static fields carry state across ticks: the last atlas
 * object healed, the last addon atlas source seen, and streak counters that require 40 unchanged
 * ticks before an icon is applied or a source is recorded.
 */
package com.qualatro.addonpatcher;

import com.mojang.blaze3d.platform.NativeImage;

import cursedfate.network.CursedfateModVariables;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Self-healing guard for cursedfate's abilities.png atlas.
 *
 * <p>
 * Addons may replace the shared atlas with their own copy. This guard watches
 * the live atlas, widens narrow atlases to 13986 px, rebuilds an addon atlas
 * from the unmodified cursedfate base with only the addon's native range
 * (x 1582..1665) laid over it, and refills blank 14-px cells from fallback
 * sources. It also keeps {@code customtechicon.png} pointed at the active
 * technique's icon and learns which addon atlas belongs to which technique.</p>
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "cursedfate_addon_patcher")
public class SharedTextureGuardian {
        /**
         * Any source location in another namespace is treated as an addon atlas; only this
         * namespace counts as cursedfate's own.
         */
        private static final String CURSEDFATE_NAMESPACE = "cursedfate";
        /**
         * Serves both as the registration key that addons overwrite and, when read through
         * loadImage, as the true base. Every repair reads pixels from this resource, not from
         * whatever texture object is currently registered.
         */
        private static final ResourceLocation ABILITIES = new ResourceLocation(CURSEDFATE_NAMESPACE,
                        "textures/screens/abilities.png");

        // The single custom technique icon texture.
        private static final ResourceLocation CUSTOM_TECH_ICON = new ResourceLocation(CURSEDFATE_NAMESPACE,
                        "textures/screens/customtechicon.png");

        /**
         * Cell n spans columns n*14 to n*14+13, so cell 113 starts at x 1582. Rows are not split:
         * a cell covers every row of the atlas.
         */
        private static final int CELL_SIZE = 14;

        /**
         * Compared with == so healing runs again only when a different texture object is
         * registered. It is cleared when mc.f_91073_ is null, so the next one is healed afresh.
         */
        private static AbstractTexture lastSeenAbilities;

        /**
         * Location and texture object from the last successful apply; together they let
         * healCustomTechIcon skip work until the wanted icon changes or another texture replaces
         * the registered one.
         */
        private static ResourceLocation lastDesiredCustomIcon;
        private static AbstractTexture lastAppliedCustomIcon;
        /**
         * Candidate icon and the number of consecutive ticks it has been wanted; the count
         * restarts at 1 whenever the wanted icon changes.
         */
        private static ResourceLocation pendingDesiredCustomIcon;
        private static int pendingDesiredStreak;
        /**
         * Forty ticks is about two seconds at the usual 20 client ticks per second.
         */
        private static final int CUSTOM_ICON_STABILITY_TICKS = 40;

        /**
         * Technique and addon source that checkIconSourceCorrelation is currently watching, plus
         * how many consecutive ticks that pair has held.
         */
        private static String pendingSourceCandidateTechnique;
        private static ResourceLocation pendingSourceCandidateSource;
        private static int pendingSourceCandidateStreak;
        private static final int SOURCE_STABILITY_TICKS = 40;

        /**
         * The most recent non-cursedfate ABILITIES source seen. Read in
         * {@link #checkIconSourceCorrelation} and cleared there once recorded.
         */
        private static ResourceLocation lastKnownAddonSource;

        /**
         * Client tick events fire in both START and END phases; filtering to END makes each repair
         * pass run once per tick.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
                if (event.phase != TickEvent.Phase.END)
                        return;
                Minecraft mc = Minecraft.m_91087_();
                // Dropping the remembered atlas and icon objects and the stable technique makes
                // whatever is registered next count as new, so it is fully healed again.
                if (mc.f_91073_ == null) {
                        lastSeenAbilities = null;
                        lastDesiredCustomIcon = null;
                        lastAppliedCustomIcon = null;
                        ClientStableTechnique.reset();
                        return;
                }
                // Widening runs first so healing sees a full-width atlas. Both of the first two
                // steps may set lastKnownAddonSource, which checkIconSourceCorrelation reads later
                // in the same tick.
                ensureAtlasWidth(mc);
                healAbilitiesAtlas(mc);
                healCustomTechIcon(mc);
                checkIconSourceCorrelation(mc);
                resolveIconSourcesFromModId(mc);
        }

        /**
         * A name is added before any path is tried, so each technique is probed at most once even
         * when no path loads; this set is never cleared in this class.
         */
        private static final Set<String> MODID_RESOLUTION_ATTEMPTED = new HashSet<>();

        /**
         * Tried in array order inside the addon's own namespace, so the first entry wins over the
         * second when both load.
         */
        private static final String[] CONVENTIONAL_ABILITY_ATLAS_PATHS = {
                        "textures/screens/abiltiies.png",
                        "textures/screens/abilities.png",
        };

        /**
         * Shortcut icon-source resolution: for every registered technique with an
         * addon mod id and no known source yet, probe the addon's conventional
         * atlas paths once and record the first one that loads.
         */
        private static void resolveIconSourcesFromModId(Minecraft mc) {
                for (TechniqueEntry entry : ClientTechniqueRegistry.all()) {
                        String name = entry.technique();
                        String addonModId = entry.addonModId();
                        if (addonModId == null)
                                continue;
                        // A source already found by correlation also counts as known, so it blocks
                        // probing here.
                        if (ClientIconSourceRegistry.isKnown(name, addonModId))
                                continue;
                        if (MODID_RESOLUTION_ATTEMPTED.contains(name))
                                continue;
                        MODID_RESOLUTION_ATTEMPTED.add(name);

                        // First conventional path that loads cleanly wins.
                        for (String path : CONVENTIONAL_ABILITY_ATLAS_PATHS) {
                                // Same path, but in the addon's namespace; for example, mod id
                                // "foo" gives foo:textures/screens/abilities.png.
                                ResourceLocation candidate = new ResourceLocation(addonModId, path);
                                NativeImage probe = loadImage(mc, candidate);
                                if (probe != null) {
                                        // The image is loaded only to prove the resource decodes;
                                        // it is closed at once and only its location is recorded.
                                        probe.close();
                                        ClientIconSourceRegistry.record(name, addonModId, candidate);
                                        break;
                                }
                        }
                }
        }

        /**
         * Repair the abilities atlas before the HUD renders as well, so a swap
         * between ticks is caught before it is drawn.
         */
        @SubscribeEvent
        public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null)
                        return;
                // Same width-then-heal order as the tick. Once a wide DynamicTexture is registered
                // and already healed, both calls return after a lookup and a comparison.
                ensureAtlasWidth(mc);
                healAbilitiesAtlas(mc);
        }

        /**
         * Repair the abilities atlas before a GUI screen renders.
         */
        @SubscribeEvent
        public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null)
                        return;
                ensureAtlasWidth(mc);
                healAbilitiesAtlas(mc);
        }

        /**
         * Makes sure the registered abilities atlas is at least 13986 px wide.
         * A narrower atlas is rebuilt at that width and re-registered.
         */
        private static void ensureAtlasWidth(Minecraft mc) {
                // Only a DynamicTexture whose pixels are already NEW_ATLAS_WIDTH wide skips the
                // rebuild; a narrow DynamicTexture or any other texture falls through.
                AbstractTexture current = mc.m_91097_().m_118506_(ABILITIES);
                if (current instanceof DynamicTexture dt) {
                        NativeImage pixels = dt.m_117991_();
                        if (pixels != null && pixels.m_84982_() >= AtlasDimensions.NEW_ATLAS_WIDTH) {
                                return;
                        }
                }

                NativeImage currentPixels;
                // Set only when currentPixels was loaded here, so it is closed here too.
                NativeImage loadedPixels = null;
                boolean sourceIsAddon;
                // A DynamicTexture's own pixels are copied column for column with no base
                // substitution. Any other texture is traced back to the resource it was loaded
                // from.
                if (current instanceof DynamicTexture dt) {
                        currentPixels = dt.m_117991_();
                        sourceIsAddon = false;
                } else {
                        ResourceLocation sourceLocation = resolveSourceLocation(current, ABILITIES);
                        // For example, a source in namespace "someaddon" marks the atlas as an
                        // addon atlas and is remembered for correlation.
                        sourceIsAddon = !CURSEDFATE_NAMESPACE.equals(sourceLocation.m_135827_());
                        if (sourceIsAddon) {
                                lastKnownAddonSource = sourceLocation;
                        }
                        currentPixels = loadedPixels = loadImage(mc, sourceLocation);
                }
                // Without a readable base nothing can be rebuilt, so any image loaded here is
                // closed and the atlas is left for a later call.
                NativeImage trueBase = loadImage(mc, ABILITIES);
                if (trueBase == null) {
                        if (loadedPixels != null)
                                loadedPixels.close();
                        return;
                }
                // If the addon resource failed to load, the base alone is widened.
                if (currentPixels == null)
                        currentPixels = trueBase;
                if (currentPixels.m_84982_() >= AtlasDimensions.NEW_ATLAS_WIDTH) {
                        trueBase.close();
                        if (loadedPixels != null)
                                loadedPixels.close();
                        return;
                }
                // Height comes from the base, so a taller source is cropped by copyHeight.
                int height = trueBase.m_85084_();

                // Reconstruct a width-13986 atlas on a transparent canvas. For an
                // addon source, only the native range 1582..1665 comes from the
                // addon; every other column is taken from the true base where the
                // base is wide enough.
                NativeImage widened = new NativeImage(NativeImage.Format.RGBA, AtlasDimensions.NEW_ATLAS_WIDTH, height, false);
                // Every pixel is set to 0 first, so columns past copyWidth and rows past
                // copyHeight stay fully transparent.
                widened.m_84997_(0, 0, AtlasDimensions.NEW_ATLAS_WIDTH, height, 0);
                int copyWidth = Math.min(currentPixels.m_84982_(), AtlasDimensions.NEW_ATLAS_WIDTH);
                int copyHeight = Math.min(currentPixels.m_85084_(), height);
                // Columns 1582..1665 are exactly cells 113 to 118 (113*14 = 1582, 119*14 = 1666).
                final int nativeRangeStart = 1582;
                final int nativeRangeEndExclusive = 1666;
                int trueBaseWidth = trueBase.m_84982_();
                for (int x = 0; x < copyWidth; x++) {
                        // Example: with a 1680-wide addon source and a 1680-wide base, column 100
                        // comes from the base and column 1600 from the addon. If the base were
                        // only 1500 wide, column 1550 would still come from the addon because the
                        // base cannot supply it.
                        boolean useTrueBase = sourceIsAddon && (x < nativeRangeStart || x >= nativeRangeEndExclusive);
                        NativeImage source = (useTrueBase && x < trueBaseWidth) ? trueBase : currentPixels;
                        for (int y = 0; y < copyHeight; y++) {
                                widened.m_84988_(x, y, source.m_84985_(x, y));
                        }
                }
                // A DynamicTexture's own image is never closed here, since that texture still owns
                // it. When currentPixels fell back to trueBase, it is closed once through
                // trueBase.
                trueBase.close();
                if (loadedPixels != null)
                        loadedPixels.close();

                // widened is owned by the new texture and is not closed. The replacement is a new
                // object, so healAbilitiesAtlas heals it on its next call.
                DynamicTexture newTexture = new DynamicTexture(widened);
                mc.m_91097_().m_118495_(ABILITIES, newTexture);
        }

        /**
         * Every exit path stores the current object in lastSeenAbilities. A texture that cannot be
         * healed is therefore not reloaded on every frame, only when a different one is
         * registered.
         */
        private static void healAbilitiesAtlas(Minecraft mc) {
                AbstractTexture current = mc.m_91097_().m_118506_(ABILITIES);
                if (current == lastSeenAbilities)
                        return;

                // A DynamicTexture with pixels is healed in place. Anything else is
                // resolved to its source location: a cursedfate source is left alone,
                // an addon source is rebuilt from the true base and registered anew.
                NativeImage image;
                boolean needsRegister;
                // A DynamicTexture without pixels is not a SimpleTexture, so it resolves to
                // ABILITIES below and is left alone as cursedfate's.
                if (current instanceof DynamicTexture dt && dt.m_117991_() != null) {
                        image = dt.m_117991_();
                        needsRegister = false;
                } else {
                        ResourceLocation sourceLocation = resolveSourceLocation(current, ABILITIES);
                        // This also covers a null texture, since resolveSourceLocation returns
                        // ABILITIES for it.
                        if (CURSEDFATE_NAMESPACE.equals(sourceLocation.m_135827_())) {
                                lastSeenAbilities = current;
                                return;
                        }
                        lastKnownAddonSource = sourceLocation;
                        NativeImage addonRaw = loadImage(mc, sourceLocation);
                        if (addonRaw == null) {
                                lastSeenAbilities = current;
                                return;
                        }
                        // Only the addon's native range (x 1582..1665) is laid over a
                        // fresh read of the true base.
                        NativeImage trueBaseForMerge = loadImage(mc, ABILITIES);
                        if (trueBaseForMerge == null) {
                                addonRaw.close();
                                lastSeenAbilities = current;
                                return;
                        }
                        // The merged image is new and owned here until it is registered; both
                        // inputs are closed right after.
                        image = mergeAddonNativeRangeOntoTrueBase(trueBaseForMerge, addonRaw);
                        addonRaw.close();
                        trueBaseForMerge.close();
                        needsRegister = true;
                }
                // A separate load of the base serves as the last-resort filler, since
                // trueBaseForMerge has already been closed.
                NativeImage original = loadImage(mc, ABILITIES);
                if (original == null) {
                        // Only a merged image is closed here; an in-place image still belongs to
                        // its DynamicTexture.
                        if (needsRegister)
                                image.close();
                        lastSeenAbilities = current;
                        return;
                }

                // Only cells that fit inside both images are checked. Example: a 13986-wide image
                // against a 1680-wide base gives 1680 / 14 = 120 cells, so cell 120 and above are
                // never refilled; a 1685-wide base still gives 120 because integer division drops
                // the partial cell.
                int cells = Math.min(image.m_84982_(), original.m_84982_()) / CELL_SIZE;
                int rows = Math.min(image.m_85084_(), original.m_85084_());
                boolean changed = false;
                // Blank cells are refilled from, in order: the compat atlas for that
                // cell, the last seen addon atlas (cells 113..118 only), and finally
                // the unmodified cursedfate atlas.
                Map<ResourceLocation, NativeImage> compatCache = new HashMap<>();
                // Loaded once per pass and shared by all blank cells; it is null if the source no
                // longer loads.
                NativeImage lastKnownAddonImage = lastKnownAddonSource == null ? null
                                : loadImage(mc, lastKnownAddonSource);
                for (int cell = 0; cell < cells; cell++) {
                        int baseX = cell * CELL_SIZE;
                        if (!isCellBlank(image, baseX, rows))
                                continue;
                        ResourceLocation compatLocation = AbilityIconCompat.sourceFor(cell);
                        if (compatLocation != null) {
                                // Each compat atlas is loaded at most once per pass. A failed load
                                // is not cached, because computeIfAbsent stores no null value, so
                                // it is retried for the next cell that uses it.
                                NativeImage compatImage = compatCache.computeIfAbsent(
                                                compatLocation,
                                                loc -> loadImage(mc, loc));
                                // The compat atlas must be wide enough for the whole cell; cell
                                // 113, for instance, needs a width of at least 1596.
                                if (compatImage != null
                                                && baseX + CELL_SIZE <= compatImage.m_84982_()) {
                                        int compatRows = Math.min(rows, compatImage.m_85084_());
                                        // Only revert if the compat atlas actually has
                                        // pixels there.
                                        if (!isCellBlank(compatImage, baseX, compatRows)) {
                                                copyCell(compatImage, image, baseX, compatRows);
                                                changed = true;
                                                continue;
                                        }
                                }
                        }
                        // Blank cells outside NATIVE_CUSTOM_ABILITY_MIN..MAX skip the addon atlas
                        // and go straight to the base.
                        boolean inNativeAddonRange = cell >= AtlasDimensions.NATIVE_CUSTOM_ABILITY_MIN && cell <= AtlasDimensions.NATIVE_CUSTOM_ABILITY_MAX;
                        if (inNativeAddonRange && lastKnownAddonImage != null
                                        && baseX + CELL_SIZE <= lastKnownAddonImage.m_84982_()) {
                                int addonRows = Math.min(rows, lastKnownAddonImage.m_85084_());
                                if (!isCellBlank(lastKnownAddonImage, baseX, addonRows)) {
                                        copyCell(lastKnownAddonImage, image, baseX, addonRows);
                                        changed = true;
                                        continue;
                                }
                        }
                        // The base cell is copied even if it is blank too, and the pass still
                        // counts as changed.
                        copyCell(original, image, baseX, rows);
                        changed = true;
                }
                original.close();
                if (lastKnownAddonImage != null)
                        lastKnownAddonImage.close();
                // Every helper image is closed; image itself is kept because a texture owns it or
                // is about to.
                for (NativeImage compatImage : compatCache.values())
                        compatImage.close();

                // A merged image goes into a new DynamicTexture, which becomes current so the next
                // pass sees it as already healed. An in-place image gets the m_117985_ call only
                // when some cell changed.
                if (needsRegister) {
                        DynamicTexture newTexture = new DynamicTexture(image);
                        mc.m_91097_().m_118495_(ABILITIES, newTexture);
                        current = newTexture;
                } else if (changed) {
                        ((DynamicTexture) current).m_117985_();
                }
                lastSeenAbilities = current;
        }

        /**
         * Attributes the last seen addon atlas source to a technique. When all
         * players with an unresolved addon technique share one technique, and that
         * technique and source stay the same for {@link #SOURCE_STABILITY_TICKS}
         * ticks, the pair is recorded in {@link ClientIconSourceRegistry}.
         */
        private static void checkIconSourceCorrelation(Minecraft mc) {
                // With no addon source seen there is nothing to attribute, so any streak in
                // progress is dropped.
                if (mc.f_91073_ == null || lastKnownAddonSource == null) {
                        pendingSourceCandidateStreak = 0;
                        return;
                }
                ResourceLocation source = lastKnownAddonSource;
                String candidate = null;
                String candidateAddonModId = null;
                // Each player's technique comes from the cursedfate capability. A player is
                // ignored when the technique is missing, unregistered, has no addon mod id, or
                // already has a known source.
                for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
                        CursedfateModVariables.PlayerVariables vars = player
                                        .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                        String name = vars == null ? null : vars.Technique;
                        TechniqueEntry entry = (name == null || name.isEmpty())
                                        ? null
                                        : ClientTechniqueRegistry.get(name);
                        String addonModId = (entry == null) ? null : entry.addonModId();
                        if (!(name != null && !name.isEmpty() && entry != null)
                                        || addonModId == null
                                        || ClientIconSourceRegistry.isKnown(name, addonModId))
                                continue;
                        if (candidate == null) {
                                candidate = name;
                                candidateAddonModId = addonModId;
                        } else if (!candidate.equals(name)) {
                                pendingSourceCandidateStreak = 0;
                                return;
                        }
                }
                if (candidate == null) {
                        pendingSourceCandidateStreak = 0;
                        return;
                }
                // Only consecutive ticks with the same technique and source count; any change
                // restarts at 1, and the pair is recorded on the 40th such tick.
                if (candidate.equals(pendingSourceCandidateTechnique)
                                && source.equals(pendingSourceCandidateSource)) {
                        pendingSourceCandidateStreak++;
                } else {
                        pendingSourceCandidateTechnique = candidate;
                        pendingSourceCandidateSource = source;
                        pendingSourceCandidateStreak = 1;
                }
                if (pendingSourceCandidateStreak >= SOURCE_STABILITY_TICKS) {
                        ClientIconSourceRegistry.record(candidate, candidateAddonModId, source);
                        // Clearing the source stops it from being credited to a second technique
                        // until width repair or healing see an addon atlas again.
                        lastKnownAddonSource = null;
                        pendingSourceCandidateTechnique = null;
                        pendingSourceCandidateSource = null;
                        pendingSourceCandidateStreak = 0;
                }
        }

        /**
         * Registers the active technique's icon as {@code customtechicon.png}
         * once the desired icon has stayed the same for
         * {@link #CUSTOM_ICON_STABILITY_TICKS} ticks, and re-applies it if the
         * registered texture was replaced.
         */
        private static void healCustomTechIcon(Minecraft mc) {
                LocalPlayer player = mc.f_91074_;
                // Without a local player all icon state is dropped, so the icon is applied from
                // scratch once a player exists.
                if (player == null) {
                        lastDesiredCustomIcon = null;
                        lastAppliedCustomIcon = null;
                        pendingDesiredCustomIcon = null;
                        pendingDesiredStreak = 0;
                        return;
                }
                ResourceLocation desired = desiredCustomIcon(player);
                // Example: if the wanted icon changes on some tick, the streak is 1 there and must
                // reach 40 unchanged ticks before anything is registered. A value that keeps
                // flipping never gets applied.
                if (desired.equals(pendingDesiredCustomIcon)) {
                        pendingDesiredStreak++;
                } else {
                        pendingDesiredCustomIcon = desired;
                        pendingDesiredStreak = 1;
                }
                if (pendingDesiredStreak < CUSTOM_ICON_STABILITY_TICKS)
                        return;
                AbstractTexture current = mc.m_91097_().m_118506_(CUSTOM_TECH_ICON);
                // The identity check means that if some other texture is registered under
                // CUSTOM_TECH_ICON, ours is registered again even though the wanted icon is
                // unchanged.
                if (desired.equals(lastDesiredCustomIcon) && current == lastAppliedCustomIcon)
                        return;
                NativeImage image = loadImage(mc, desired);
                // A failed load leaves the last-applied fields unchanged, so the load is retried
                // each tick while the streak stays at 40 or more.
                if (image == null)
                        return;
                DynamicTexture tex = new DynamicTexture(image);
                mc.m_91097_().m_118495_(CUSTOM_TECH_ICON, tex);
                lastDesiredCustomIcon = desired;
                lastAppliedCustomIcon = tex;
        }

        /**
         * The {@code customtechicon.png} location for the active technique: the
         * {@link TechniqueIconCompat} icon if one resolves, else the shipped
         * customtechicon.
         */
        private static ResourceLocation desiredCustomIcon(Player player) {
                // Prefer the value in ClientStableTechnique; fall back to the
                // capability when none has been set.
                String name = ClientStableTechnique.get();
                // Without the capability the name becomes "", which is passed to resolve as is.
                if (name == null) {
                        CursedfateModVariables.PlayerVariables vars =
                                        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                        name = vars == null ? "" : vars.Technique;
                }
                ResourceLocation tex = TechniqueIconCompat.resolve(name);
                return tex != null ? tex : CUSTOM_TECH_ICON;
        }

        /**
         * A cell is blank only if every pixel in its 14 columns over the given rows has a top byte
         * of 0, the alpha byte of the packed pixel. With rows of 0 nothing is checked and the cell
         * counts as blank. Callers keep baseX + 14 within the image width.
         */
        private static boolean isCellBlank(NativeImage image, int baseX, int rows) {
                for (int x = 0; x < CELL_SIZE; x++) {
                        for (int y = 0; y < rows; y++) {
                                if (((image.m_84985_(baseX + x, y) >>> 24) & 0xff) != 0)
                                        return false;
                        }
                }
                return true;
        }

        /**
         * Returns a new image the size of the true base, holding the true base
         * with the addon atlas' columns 1582..1665 copied over it (limited to the
         * addon's width and height).
         */
        private static NativeImage mergeAddonNativeRangeOntoTrueBase(NativeImage trueBase, NativeImage addonRaw) {
                // The merged image starts as a copy of the base; neither input is closed here, so
                // the caller still owns both.
                NativeImage merged = new NativeImage(NativeImage.Format.RGBA, trueBase.m_84982_(), trueBase.m_85084_(),
                                false);
                merged.m_85054_(trueBase);
                final int nativeStart = 1582;
                final int nativeEndExclusive = 1666;
                // Example: a 1600-wide addon atlas gives endX 1600, so only columns 1582..1599 are
                // copied; an addon no wider than 1582 leaves merged as a plain copy of the base.
                int endX = Math.min(nativeEndExclusive, Math.min(addonRaw.m_84982_(), merged.m_84982_()));
                int rows = Math.min(addonRaw.m_85084_(), merged.m_85084_());
                for (int x = nativeStart; x < endX; x++) {
                        for (int y = 0; y < rows; y++) {
                                merged.m_84988_(x, y, addonRaw.m_84985_(x, y));
                        }
                }
                return merged;
        }

        /**
         * Copies a whole 14-column cell over rows 0 to rows-1; both images must be at least baseX
         * + 14 wide and rows tall.
         */
        private static void copyCell(NativeImage source, NativeImage target, int baseX, int rows) {
                for (int x = 0; x < CELL_SIZE; x++) {
                        for (int y = 0; y < rows; y++) {
                                target.m_84988_(baseX + x, y, source.m_84985_(baseX + x, y));
                        }
                }
        }

        private static ResourceLocation resolveSourceLocation(AbstractTexture texture, ResourceLocation fallback) {
                // A null texture, a DynamicTexture or any other texture that is not a
                // SimpleTexture yields the fallback.
                if (!(texture instanceof SimpleTexture simpleTexture)) {
                        return fallback;
                }
                try {
                        // The field is looked up under either name on each call; any reflection
                        // failure leaves the texture attributed to the fallback location.
                        Object location = field(SimpleTexture.class, "f_118129_", "location").get(simpleTexture);
                        return location instanceof ResourceLocation rl ? rl : fallback;
                } catch (ReflectiveOperationException ignored) {
                        return fallback;
                }
        }

        private static NativeImage loadImage(Minecraft mc, ResourceLocation location) {
                // The resource is looked up on every call; if it is absent, null is returned
                // without reading anything.
                Optional<Resource> resource = mc.m_91098_().m_213713_(location);
                if (resource.isEmpty())
                        return null;
                // The stream is closed by try-with-resources and a read failure gives null. A
                // returned image belongs to the caller, who must close it or hand it to a texture.
                try (InputStream stream = resource.get().m_215507_()) {
                        return NativeImage.m_85058_(stream);
                } catch (IOException ignored) {
                        return null;
                }
        }

        /**
         * Returns the first of the names declared directly on type, made accessible. If none
         * exist, it throws the last lookup failure, or a new exception naming the type when no
         * names were given.
         */
        private static Field field(Class<?> type, String... names) throws NoSuchFieldException {
                NoSuchFieldException last = null;
                for (String name : names) {
                        try {
                                Field f = type.getDeclaredField(name);
                                f.setAccessible(true);
                                return f;
                        } catch (NoSuchFieldException e) {
                                last = e;
                        }
                }
                throw last == null ? new NoSuchFieldException(type.getName()) : last;
        }
}
