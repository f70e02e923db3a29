package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.RgbColor;

/**
 * Preview colour calculated for the anchor group of a single harmony preset.
 *
 * @param preset harmony preset described by this preview option
 * @param previewColor sRGB colour that represents the anchor group under the preset
 */
public record QuickPalettePreviewOption(
    HarmonyPreset preset,
    RgbColor previewColor
) {}
