package com.bridevan.orion.recolor.palette;

import java.util.List;

/**
 * Catalog of harmony schemes exposed to the user.
 *
 * <p>Each preset is defined by the anchor hue shift (in degrees) applied to the
 * dominant color group. Secondary palette groups then follow their angular offset
 * from the dominant group automatically.
 */
public final class HarmonySchemePresets {

    /**
     * Variants and preview options are produced in this order. Deltas are signed degrees added to
     * the anchor hue, and the list is unmodifiable.
     */
    public static final List<HarmonyPreset> ALL = List.of(
        new HarmonyPreset("Complementary", 180.0D),
        new HarmonyPreset("Triadic (+)", 120.0D),
        new HarmonyPreset("Triadic (-)", -120.0D),
        new HarmonyPreset("Split-Complementary (+)", 150.0D),
        new HarmonyPreset("Split-Complementary (-)", -150.0D),
        new HarmonyPreset("Analogous (+)", 30.0D),
        new HarmonyPreset("Analogous (-)", -30.0D)
    );

    private HarmonySchemePresets() {
    }
}
