package com.bridevan.orion.recolor.palette;

import com.google.inject.Singleton;

/**
 * Computes hue deltas and harmony-aware hue shifts for palette transformations.
 *
 * <p>Used by {@link PaletteHarmonyApplier} to apply coordinated hue rotations
 * derived from the anchor palette group to all remaining groups in the selection.
 */
@Singleton
public class HueShiftCalculator {

    /**
     * Canonical angular offsets between perceptually harmonious hues.
     * When {@code snapStrength} is greater than zero, any relative offset captured
     * from the original selection is nudged toward the closest canonical anchor before
     * being applied to the target palette.
     *
     * Angles: analogous (±30°), triadic (±120°), split-complementary (±150°),
     * complementary (±180°).
     */
    private static final double[] CANONICAL_HARMONY_ANGLES = {
        30.0D, 120.0D, 150.0D, 180.0D
    };

    private static final double DEFAULT_SNAP_STRENGTH = 0.5D;

    /**
     * The result lies in (-180, 180]. From 350 to 10 gives +20, from 10 to 350 gives -20, and
     * exactly opposite hues give +180.
     */
    public double shortestDelta(double fromHueDegrees, double toHueDegrees) {
        double raw = normalizeHueDegrees(toHueDegrees - fromHueDegrees);
        return raw > 180.0D ? raw - 360.0D : raw;
    }

    public double applyHarmonicShift(double relativeOffset, double anchorDelta) {
        return applyHarmonicShift(relativeOffset, anchorDelta, DEFAULT_SNAP_STRENGTH);
    }

    /**
     * Applies an anchor-driven hue rotation to a secondary group.
     *
     * Any relative offset is first nudged toward the nearest canonical harmony
     * angle (scaled by {@code snapStrength}, clamped to [0.0, 1.0]). The resulting
     * angle is then shifted by {@code anchorDelta} while wrapping into the signed
     * (-180°, 180°] range to match the convention used by {@link #shortestDelta}.
     *
     * @param relativeOffset signed offset between group and anchor hues
     * @param anchorDelta signed shift applied to the anchor group
     * @param snapStrength how strongly to snap toward a canonical angle;
     *                     0 means no snap, 1.0 means full canonical angle
     * @return signed hue offset from the original anchor hue
     */
    public double applyHarmonicShift(double relativeOffset, double anchorDelta, double snapStrength) {
        // Example with the default strength 0.5: offset 100 snaps to 120 and blends to 110. With
        // anchorDelta 180 that gives 290, which wraps to -70.
        double snappedToCanonical = snapToNearestCanonicalAngle(relativeOffset);
        double blended = lerp(relativeOffset, snappedToCanonical, clamp01(snapStrength));
        return normalizeSigned(blended + anchorDelta);
    }

    /**
     * Converts a signed hue offset into an absolute target hue in [0°, 360°).
     */
    public double resolveAbsoluteHue(double anchorHueDegrees, double relativeOffset) {
        return normalizeHueDegrees(anchorHueDegrees + relativeOffset);
    }

    /**
     * Compares magnitudes only and restores the sign afterwards. A zero offset counts as positive
     * and snaps to +30, so a group sharing the anchor's hue drifts away from it. Equally near
     * angles resolve to the smaller one, so 75 goes to 30.
     */
    private double snapToNearestCanonicalAngle(double relativeOffset) {
        double absOffset = Math.abs(relativeOffset);
        double sign = Math.signum(relativeOffset);
        if (sign == 0.0D) {
            sign = 1.0D;
        }

        double nearest = CANONICAL_HARMONY_ANGLES[0];
        double smallestDiff = Math.abs(absOffset - nearest);
        for (double candidate : CANONICAL_HARMONY_ANGLES) {
            double diff = Math.abs(absOffset - candidate);
            if (diff < smallestDiff) {
                smallestDiff = diff;
                nearest = candidate;
            }
        }
        return sign * nearest;
    }

    private double lerp(double a, double b, double t) {
        return a + ((b - a) * t);
    }

    private double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    public double normalizeHueDegrees(double degrees) {
        // Java's % keeps the dividend's sign, so negative results need the extra 360; for example,
        // -30 becomes 330. A value just below 0 rounds up to exactly 360 there, so the sum is
        // wrapped once more to stay below 360.
        double result = degrees % 360.0D;
        return result < 0.0D ? (result + 360.0D) % 360.0D : result;
    }

    /**
     * Normalizes into the signed range (-180°, 180°] so that small rotations
     * stay small after applying the relative offset to the anchor delta.
     */
    private double normalizeSigned(double degrees) {
        double result = normalizeHueDegrees(degrees);
        return result > 180.0D ? result - 360.0D : result;
    }
}
