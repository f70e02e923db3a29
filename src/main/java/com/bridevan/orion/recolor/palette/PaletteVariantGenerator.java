package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.BlockVisualProfile;
import com.bridevan.orion.mapping.visual.BlockVisualProfileRepository;
import com.bridevan.orion.mapping.visual.ColorSpaceConverter;
import com.bridevan.orion.mapping.visual.HslColor;
import com.bridevan.orion.mapping.visual.LabColor;
import com.bridevan.orion.recolor.core.RecolorExclusionRegistry;
import com.bridevan.orion.recolor.shape.BlockShapeCategory;
import com.bridevan.orion.recolor.shape.BlockShapeClassifier;
import com.bridevan.orion.recolor.shape.FullBlockPaletteLineSplitter;
import com.bridevan.orion.recolor.shape.MaterialBaseNameExtractor;
import com.bridevan.orion.recolor.shape.MaterialFamilyAnchorSelector;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

/**
 * Generates coordinated block palette variants for the seven fixed harmony
 * schemes defined in {@link HarmonySchemePresets}.
 *
 * <p>Algorithm per variant:
 * <ol>
 *   <li>Apply {@link PaletteHarmonyApplier#computeTargetColors} to obtain the new
 *       HSL centroid for every detected {@link DominantColorGroup}.</li>
 *   <li>Split each group into full-block palette lines and pick a shared target per
 *       line.</li>
 *   <li>Return a {@link PaletteVariant} per scheme.</li>
 * </ol>
 */
@Singleton
public class PaletteVariantGenerator {

    private final DominantColorExtractor dominantColorExtractor;
    private final PaletteHarmonyApplier harmonyApplier;
    private final BlockVisualProfileRepository profileRepository;
    private final HueShiftCalculator hueShiftCalculator;
    private final RecolorExclusionRegistry exclusionRegistry;
    private final BlockShapeClassifier shapeClassifier;
    private final MaterialFamilyAnchorSelector anchorSelector;
    private final DominantGroupAnchorSelector groupAnchorSelector;
    private final FullBlockPaletteLineSplitter paletteLineSplitter;
    private final MaterialBaseNameExtractor baseNameExtractor;

    @Inject
    public PaletteVariantGenerator(
        DominantColorExtractor dominantColorExtractor,
        PaletteHarmonyApplier harmonyApplier,
        BlockVisualProfileRepository profileRepository,
        HueShiftCalculator hueShiftCalculator,
        RecolorExclusionRegistry exclusionRegistry,
        BlockShapeClassifier shapeClassifier,
        MaterialFamilyAnchorSelector anchorSelector,
        DominantGroupAnchorSelector groupAnchorSelector,
        FullBlockPaletteLineSplitter paletteLineSplitter,
        MaterialBaseNameExtractor baseNameExtractor
    ) {
        this.dominantColorExtractor = dominantColorExtractor;
        this.harmonyApplier = harmonyApplier;
        this.profileRepository = profileRepository;
        this.hueShiftCalculator = hueShiftCalculator;
        this.exclusionRegistry = exclusionRegistry;
        this.shapeClassifier = shapeClassifier;
        this.anchorSelector = anchorSelector;
        this.groupAnchorSelector = groupAnchorSelector;
        this.paletteLineSplitter = paletteLineSplitter;
        this.baseNameExtractor = baseNameExtractor;
    }

    /**
     * Generates all seven harmony variants for the given weighted block inventory.
     *
     * @param weightedBlockCounts block type to adjusted count mapping
     * @return list of {@link PaletteVariant} instances, one per harmony scheme;
     *        variants that resolve to an empty target map are omitted
     */
    public List<PaletteVariant> generateVariants(Map<BlockType, Long> weightedBlockCounts) {
        // Uses the extractor defaults: threshold 18.0 and at most five groups.
        List<DominantColorGroup> groups = dominantColorExtractor.extract(weightedBlockCounts);
        if (groups.isEmpty()) {
            return List.of();
        }

        // One anchor and one candidate pool serve every preset, so the profile scan runs once per
        // call.
        DominantColorGroup anchor = groupAnchorSelector.selectAnchor(groups);
        List<BlockType> candidatePool = collectCandidatePool();

        List<PaletteVariant> variants = new ArrayList<>(HarmonySchemePresets.ALL.size());

        for (HarmonyPreset preset : HarmonySchemePresets.ALL) {
            Map<BlockType, BlockType> targets = resolveVariantTargets(groups, anchor, preset, candidatePool);

            // Presets with no resolved target are skipped. The list can therefore hold fewer than
            // seven entries, and its positions need not line up with HarmonySchemePresets.ALL.
            if (!targets.isEmpty()) {
                variants.add(new PaletteVariant(preset.displayName(), targets));
            }
        }

        return variants;
    }

    /**
     * Resolves the per-block-type target assignments for a single harmony preset
     * applied to the given dominant groups and anchor.
     *
     * <p>This method has no side effects.
     *
     * @param groups all detected dominant color groups in the current selection
     * @param anchor the anchor group selected by {@link DominantGroupAnchorSelector}
     * @param preset the harmony preset whose anchor delta drives the shift
     * @return map of member block type to resolved target block type; members without
     *         a resolved target are left out
     */
    public Map<BlockType, BlockType> resolveVariantTargets(
        List<DominantColorGroup> groups,
        DominantColorGroup anchor,
        HarmonyPreset preset
    ) {
        // Rebuilds the candidate pool on every call by scanning all profiles.
        return resolveVariantTargets(groups, anchor, preset, collectCandidatePool());
    }

    private Map<BlockType, BlockType> resolveVariantTargets(
        List<DominantColorGroup> groups,
        DominantColorGroup anchor,
        HarmonyPreset preset,
        List<BlockType> candidatePool
    ) {
        // Only the hue moves; for example, hue 300 with a +120 preset becomes 60. Saturation and
        // lightness stay.
        double newAnchorHue = hueShiftCalculator.normalizeHueDegrees(
            anchor.representativeHsl().hue() + preset.anchorHueDeltaDegrees()
        );
        HslColor newAnchorHsl = new HslColor(
            newAnchorHue,
            anchor.representativeHsl().saturation(),
            anchor.representativeHsl().lightness()
        );

        Map<DominantColorGroup, HslColor> targetColors = harmonyApplier.computeTargetColors(
            groups, anchor, newAnchorHsl
        );

        Map<BlockType, BlockType> desiredTargets = new LinkedHashMap<>();
        for (Map.Entry<DominantColorGroup, HslColor> entry : targetColors.entrySet()) {
            DominantColorGroup group = entry.getKey();
            // Achromatic secondary groups keep their current blocks.
            if (group != anchor && groupAnchorSelector.isAchromatic(group)) {
                continue;
            }
            // The anchor reaches this line even when it is grayscale, which happens when every
            // group is achromatic. Skipped groups leave their member types out of the map.
            resolveGroupTargets(group, entry.getValue(), candidatePool, desiredTargets);
        }
        // The copy is unmodifiable and does not keep the insertion order.
        return Map.copyOf(desiredTargets);
    }

    private void resolveGroupTargets(
        DominantColorGroup group,
        HslColor targetHsl,
        List<BlockType> candidatePool,
        Map<BlockType, BlockType> desiredTargets
    ) {
        // Candidates are ranked by Delta-E 76 in Lab, the same metric used for clustering.
        LabColor targetLab = ColorSpaceConverter.hslToLab(targetHsl);
        List<FullBlockPaletteLineSplitter.PaletteLineCluster> clusters = paletteLineSplitter.split(
            group.memberBlockTypes(),
            group.representativeBlockType()
        );
        // Palette-line filtering only applies when the group splits into several lines. A single
        // line, or a line without a suffix, searches the whole pool.
        boolean multipleLines = clusters.size() > 1;

        for (FullBlockPaletteLineSplitter.PaletteLineCluster cluster : clusters) {
            List<BlockType> scopedPool = multipleLines && cluster.paletteLineSuffix().isPresent()
                ? filterByPaletteLine(candidatePool, cluster.paletteLineSuffix().get())
                : candidatePool;

            List<BlockType> sortedCandidates = sortByColorDistance(targetLab, scopedPool);
            MaterialFamilyAnchorSelector.AnchorSelection selection =
                anchorSelector.selectAnchor(cluster.members(), sortedCandidates);

            // A null anchor leaves that line's members out of the map.
            if (selection.anchorType() != null) {
                mapAllMembers(cluster.members(), selection.anchorType(), desiredTargets);
            }
        }
    }

    /**
     * Keeps only types whose suffix equals the given one; types with no suffix are dropped.
     */
    private List<BlockType> filterByPaletteLine(List<BlockType> pool, String suffix) {
        return pool.stream()
            .filter(type -> baseNameExtractor.matchPaletteLineSuffix(type)
                .map(suffix::equals)
                .orElse(false))
            .toList();
    }

    /**
     * Types without a profile are dropped. Results run closest first, and ties come out in no
     * fixed order because HashMap iteration order is unspecified.
     */
    private List<BlockType> sortByColorDistance(LabColor targetLab, List<BlockType> pool) {
        Map<BlockType, Double> distanceByType = new HashMap<>(pool.size());

        for (BlockType type : pool) {
            profileRepository.getProfile(type).ifPresent(profile ->
                distanceByType.put(type, profile.labColor().deltaE76(targetLab))
            );
        }

        return distanceByType.entrySet().stream()
            .sorted(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .toList();
    }

    /**
     * Every member of one palette line maps to the same target, and a type already present is
     * overwritten.
     */
    private void mapAllMembers(Set<BlockType> members, BlockType targetBlockType, Map<BlockType, BlockType> output) {
        for (BlockType member : members) {
            output.put(member, targetBlockType);
        }
    }

    /**
     * The pool holds full-block types whose profile is not excluded and that the exclusion
     * registry does not exclude, in the repository's order.
     */
    private List<BlockType> collectCandidatePool() {
        return profileRepository.getAllProfiles().stream()
            .filter(profile -> !profile.excluded())
            .map(BlockVisualProfile::blockType)
            .filter(type -> !exclusionRegistry.isExcluded(type))
            .filter(type -> shapeClassifier.classify(type) == BlockShapeCategory.FULL_BLOCK)
            .toList();
    }

    @SuppressWarnings("unused")
    private boolean hasRenderableItemForm(BlockType type) {
        try {
            Material material = BukkitAdapter.adapt(type);
            return material != null && material.isItem();
        } catch (Exception e) {
            return false;
        }
    }
}
