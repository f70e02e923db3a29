package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.HslColor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a hue shift for the anchor (most dominant) palette group
 * and computes coordinated target HSL values for all remaining groups.
 *
 * <p>Each remaining group keeps its original hue offset from the anchor,
 * nudged toward the nearest canonical harmony angle by {@link HueShiftCalculator}.
 */
@Singleton
public class PaletteHarmonyApplier {

    private final HueShiftCalculator hueShiftCalculator;

    @Inject
    public PaletteHarmonyApplier(HueShiftCalculator hueShiftCalculator) {
        this.hueShiftCalculator = hueShiftCalculator;
    }

    /**
     * Computes the new target HSL colour for every group in {@code allGroups}.
     * The anchor keeps {@code newAnchorHsl} exactly. Every other group follows the
     * anchor's hue shift while keeping its (partially snapped) offset to the anchor;
     * saturation and lightness of each group stay unchanged.
     *
     * @param allGroups ordered list produced by {@link DominantColorExtractor#extract(Map)}
     * @param anchorGroup the group whose hue was changed
     * @param newAnchorHsl the HSL colour selected for the anchor
     * @return map from each {@link DominantColorGroup} to its shifted target HSL;
     *         the anchor entry contains exactly {@code newAnchorHsl}
     */
    public Map<DominantColorGroup, HslColor> computeTargetColors(
        List<DominantColorGroup> allGroups,
        DominantColorGroup anchorGroup,
        HslColor newAnchorHsl
    ) {
        // Taken as the shortest signed rotation, so a requested change of 200 degrees is applied
        // as -160.
        double anchorDelta = hueShiftCalculator.shortestDelta(
            anchorGroup.representativeHsl().hue(),
            newAnchorHsl.hue()
        );

        Map<DominantColorGroup, HslColor> result = new LinkedHashMap<>();
        // The anchor is inserted first, so iteration yields the anchor and then the other groups
        // in list order.
        result.put(anchorGroup, newAnchorHsl);

        for (DominantColorGroup group : allGroups) {
            // Compares by identity, so anchorGroup must be the same instance held in allGroups.
            // Otherwise an equal copy is shifted again and overwrites the anchor's entry.
            if (group == anchorGroup) {
                continue;
            }
            result.put(group, computeShiftedColor(group, anchorGroup, anchorDelta));
        }

        return result;
    }

    private HslColor computeShiftedColor(
        DominantColorGroup group,
        DominantColorGroup anchorGroup,
        double anchorDelta
    ) {
        double originalOffset = hueShiftCalculator.shortestDelta(
            anchorGroup.representativeHsl().hue(),
            group.representativeHsl().hue()
        );
        // The shifted offset already includes the anchor delta, so it is resolved from the original anchor hue.
        double newOffset = hueShiftCalculator.applyHarmonicShift(originalOffset, anchorDelta);
        // Example: anchor hue 40, group hue 140, delta 180. Offset 100 becomes -70, giving hue
        // 330, which stays 110 from the new anchor hue 220.
        double newHue = hueShiftCalculator.resolveAbsoluteHue(anchorGroup.representativeHsl().hue(), newOffset);
        return new HslColor(newHue, group.representativeHsl().saturation(), group.representativeHsl().lightness());
    }
}
