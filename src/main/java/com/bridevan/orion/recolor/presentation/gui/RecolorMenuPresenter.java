/*
 * Builds and drives the recolor menu state. getOrCreateSession reuses the stored session while
 * world and bounds match. Otherwise it scans the region's block-type counts, creates one entry per
 * type, extracts dominant color groups, precomputes quick palette previews and stores the new
 * session. The other methods set or clear entries' desired targets (from the cursor item or from a
 * quick palette option), preview what the map builder picks for one entry, collect the targets
 * into the map that the apply step takes, and page through the entries.
 */
package com.bridevan.orion.recolor.presentation.gui;

import com.bridevan.orion.recolor.core.RecolorMapBuilder;
import com.bridevan.orion.recolor.core.RegionBlockTypeScanner;
import com.bridevan.orion.recolor.palette.DominantColorExtractor;
import com.bridevan.orion.recolor.palette.DominantColorGroup;
import com.bridevan.orion.recolor.palette.DominantGroupAnchorSelector;
import com.bridevan.orion.recolor.palette.HarmonyPreset;
import com.bridevan.orion.recolor.palette.HarmonySchemePresets;
import com.bridevan.orion.recolor.palette.PaletteVariantGenerator;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewCalculator;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewOption;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@Singleton
public class RecolorMenuPresenter {

    private final RegionBlockTypeScanner scanner;
    private final RecolorMapBuilder mapBuilder;
    private final RecolorSessionStore sessionStore;
    private final DominantColorExtractor dominantColorExtractor;
    private final QuickPalettePreviewCalculator quickPalettePreviewCalculator;
    private final PaletteVariantGenerator paletteVariantGenerator;
    private final DominantGroupAnchorSelector groupAnchorSelector;

    /**
     * These names only filter the presets. QUICK_PALETTE_PRESETS keeps the order of
     * HarmonySchemePresets.ALL, and any name not found there is silently left out.
     */
    private static final List<String> QUICK_PALETTE_PRESET_NAMES = List.of(
            "Complementary",
            "Triadic (+)",
            "Triadic (-)",
            "Split-Complementary (+)",
            "Analogous (+)"
    );

    private static final List<HarmonyPreset> QUICK_PALETTE_PRESETS =
            HarmonySchemePresets.ALL.stream()
                    .filter(p -> QUICK_PALETTE_PRESET_NAMES.contains(p.displayName()))
                    .toList();

    @Inject
    public RecolorMenuPresenter(RegionBlockTypeScanner scanner,
                                RecolorMapBuilder mapBuilder,
                                RecolorSessionStore sessionStore,
                                DominantColorExtractor dominantColorExtractor,
                                QuickPalettePreviewCalculator quickPalettePreviewCalculator,
                                PaletteVariantGenerator paletteVariantGenerator,
                                DominantGroupAnchorSelector groupAnchorSelector) {
        this.scanner                     = scanner;
        this.mapBuilder                  = mapBuilder;
        this.sessionStore                = sessionStore;
        this.dominantColorExtractor      = dominantColorExtractor;
        this.quickPalettePreviewCalculator = quickPalettePreviewCalculator;
        this.paletteVariantGenerator     = paletteVariantGenerator;
        this.groupAnchorSelector         = groupAnchorSelector;
    }

    public RecolorGuiSession getOrCreateSession(Player player, World world, Region region) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();

        RecolorGuiSession existing = sessionStore.getExisting(player);
        // Reusing the session keeps the player's chosen targets and current page, while any change
        // of bounds discards them with a fresh scan.
        if (existing != null && existing.matchesRegion(world, min, max)) return existing;

        RecolorGuiSession fresh = scanRegion(world, region, min, max);
        sessionStore.put(player, fresh);
        return fresh;
    }

    private RecolorGuiSession scanRegion(World world, Region region,
                                         BlockVector3 min, BlockVector3 max) {
        Map<BlockType, Long> counts = scanner.scanTypeCounts(world, region);

        // One entry per scanned type, in the map's key order. A copy-on-write list never throws
        // ConcurrentModificationException while it is being iterated.
        List<RecolorEntry> entries = counts.keySet().stream()
                .map(RecolorEntry::new)
                .collect(Collectors.toCollection(CopyOnWriteArrayList::new));

        List<DominantColorGroup> dominantGroups = dominantColorExtractor.extract(counts);

        List<QuickPalettePreviewOption> quickPaletteOptions =
                quickPalettePreviewCalculator.calculate(dominantGroups, QUICK_PALETTE_PRESETS);

        return new RecolorGuiSession(world, min, max, entries, dominantGroups, quickPaletteOptions);
    }

    public Map<BlockType, BlockType> resolveQuickPaletteTargets(
            RecolorGuiSession session,
            QuickPalettePreviewOption option) {

        List<DominantColorGroup> dominantGroups = session.getDominantGroups();
        // With no dominant groups the result is empty, and passing it to applyResolvedTargets
        // clears every entry's target.
        if (dominantGroups.isEmpty()) return Map.of();

        DominantColorGroup anchor = groupAnchorSelector.selectAnchor(dominantGroups);
        return paletteVariantGenerator.resolveVariantTargets(dominantGroups, anchor, option.preset());
    }

    /**
     * Every entry is overwritten. A type missing from resolvedTargets gets null, which clears any
     * earlier choice.
     */
    public void applyResolvedTargets(RecolorGuiSession session, Map<BlockType, BlockType> resolvedTargets) {
        for (RecolorEntry entry : session.getEntries()) {
            BlockType target = resolvedTargets.get(entry.getOriginal());
            entry.setDesiredTarget(target);
        }
    }

    public boolean trySetDesiredTarget(RecolorEntry entry, @Nullable ItemStack cursorItem) {
        // Rejects an empty cursor, air and non-block items. An adapter failure or a null result
        // also returns false and leaves the entry unchanged.
        if (cursorItem == null || cursorItem.getType() == Material.AIR
                || !cursorItem.getType().isBlock()) return false;

        BlockType rawTarget;
        try {
            rawTarget = BukkitAdapter.asBlockType(cursorItem.getType());
        } catch (Exception ignored) {
            return false;
        }

        if (rawTarget == null) return false;

        entry.setDesiredTarget(rawTarget);
        return true;
    }

    public void clearDesiredTarget(RecolorEntry entry) {
        entry.clearDesiredTarget();
    }

    public Optional<BlockType> resolvePreview(RecolorEntry entry) {
        BlockType desired = entry.getDesiredTarget();
        if (desired == null) return Optional.empty();
        // Resolves the single pair with the same build step that RecolorApplyService runs, so the
        // preview shows what would really be placed. The result is empty when the builder keeps no
        // mapping for this type.
        Map<BlockType, BlockType> resolved = mapBuilder.build(Map.of(entry.getOriginal(), desired));
        return Optional.ofNullable(resolved.get(entry.getOriginal()));
    }

    public Map<BlockType, BlockType> collectDesiredTargets(RecolorGuiSession session) {
        // A LinkedHashMap keeps the entries' order. Only entries with a target are included.
        Map<BlockType, BlockType> out = new LinkedHashMap<>();
        for (RecolorEntry entry : session.getEntries()) {
            if (entry.hasDesiredTarget()) {
                out.put(entry.getOriginal(), entry.getDesiredTarget());
            }
        }
        return out;
    }

    public List<RecolorEntry> getPageEntries(RecolorGuiSession session, int pageSize) {
        List<RecolorEntry> all = session.getEntries();
        // Both ends are clamped to the size. For example, with 45 entries and pageSize 20, page 2
        // gives 40..45 and page 5 gives 45..45, which is empty. subList returns a view backed by
        // the session's list.
        int from = Math.min(session.getCurrentPage() * pageSize, all.size());
        int to   = Math.min(from + pageSize, all.size());
        return all.subList(from, to);
    }

    public int getTotalPages(RecolorGuiSession session, int pageSize) {
        int total = session.getEntries().size();
        // For example, 45 / 20 = 2.25 rounds up to 3, and zero entries still count as one page.
        return Math.max(1, (int) Math.ceil((double) total / pageSize));
    }

    public boolean isActiveSession(Player player, RecolorGuiSession session) {
        // Compares identity, so a session replaced by a rescan is no longer active even if its
        // region is the same.
        return sessionStore.getExisting(player) == session;
    }
}
