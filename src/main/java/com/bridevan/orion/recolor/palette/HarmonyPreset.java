package com.bridevan.orion.recolor.palette;

/**
 * Named harmony preset that stores the coordinated shift for the dominant color group.
 *
 * <p>Architecture (two layers):
 * <ol>
 *   <li><b>Dominant group:</b> uses {@link #anchorHueDeltaDegrees()}. The new target
 *       HSL is computed by shifting the current hue of the dominant group.</li>
 *   <li><b>Secondary palette groups:</b> follow the dominant group, keeping each
 *       group's angular relationship to the dominant group as computed by
 *       {@link HueShiftCalculator}.</li>
 * </ol>
 *
 * @param displayName short label used to identify the preset in the UI
 * @param anchorHueDeltaDegrees hue delta applied to the dominant color group
 */
public record HarmonyPreset(
    String displayName,
    double anchorHueDeltaDegrees
) {}
