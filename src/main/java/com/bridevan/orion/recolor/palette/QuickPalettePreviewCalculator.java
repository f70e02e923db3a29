/*
 * Computes one preview colour per harmony preset for the anchor group alone. The anchor group's
 * hue is rotated by the preset's delta while its saturation and lightness stay the same, and the
 * result is converted to RGB. The options come back in the same order as the presets. Other groups
 * are never shifted here.
 */
package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.ColorSpaceConverter;
import com.bridevan.orion.mapping.visual.HslColor;
import com.bridevan.orion.mapping.visual.RgbColor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the anchor-only preview colours for the Quick Palette harmony menu.
 *
 * <p>It selects the anchor group of the given dominant color groups and only
 * answers which colour each harmony preset would map that anchor group onto.
 */
@Singleton
public class QuickPalettePreviewCalculator {

    private final HueShiftCalculator hueShiftCalculator;
    private final DominantGroupAnchorSelector groupAnchorSelector;

    @Inject
    public QuickPalettePreviewCalculator(
        HueShiftCalculator hueShiftCalculator,
        DominantGroupAnchorSelector groupAnchorSelector
    ) {
        this.hueShiftCalculator = hueShiftCalculator;
        this.groupAnchorSelector = groupAnchorSelector;
    }

    public List<QuickPalettePreviewOption> calculate(
        List<DominantColorGroup> groups,
        List<HarmonyPreset> presets
    ) {
        // This guard also keeps selectAnchor from falling back to the first element of an empty
        // list.
        if (groups.isEmpty()) {
            return List.of();
        }

        DominantColorGroup anchor = groupAnchorSelector.selectAnchor(groups);
        List<QuickPalettePreviewOption> result = new ArrayList<>(presets.size());

        for (HarmonyPreset preset : presets) {
            RgbColor previewColor = computePreviewColor(anchor, preset);
            result.add(new QuickPalettePreviewOption(preset, previewColor));
        }

        return result;
    }

    private RgbColor computePreviewColor(DominantColorGroup anchor, HarmonyPreset preset) {
        // The sum is wrapped into [0, 360): 350 + 30 gives 20, and 10 - 120 gives 250.
        double newHue = hueShiftCalculator.normalizeHueDegrees(
            anchor.representativeHsl().hue() + preset.anchorHueDeltaDegrees()
        );
        HslColor previewHsl = new HslColor(
            newHue,
            anchor.representativeHsl().saturation(),
            anchor.representativeHsl().lightness()
        );
        return ColorSpaceConverter.hslToRgb(previewHsl);
    }
}
