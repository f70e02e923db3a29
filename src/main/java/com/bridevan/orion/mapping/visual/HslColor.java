package com.bridevan.orion.mapping.visual;

/**
 * An HSL color value where each dimension has defined bounds.
 * Validation ensures range compliance at construction time.
 *
 * @param hue        hue in degrees [0, 360)
 * @param saturation saturation [0.0, 1.0]
 * @param lightness  lightness [0.0, 1.0]
 */
public record HslColor(double hue, double saturation, double lightness) {

    /**
     * Creates a new HSL color with validation.
     *
     * @throws IllegalArgumentException if any component is out of range
     */
    public HslColor {
        // Hue excludes 360, so any producer must wrap 360 to 0 before constructing.
        if (hue < 0.0 || hue >= 360.0) {
            throw new IllegalArgumentException(
                    "Hue must be in range [0, 360), got: " + hue);
        }
        // Saturation and lightness bounds are inclusive at both ends.
        if (saturation < 0.0 || saturation > 1.0) {
            throw new IllegalArgumentException(
                    "Saturation must be in range [0, 1], got: " + saturation);
        }
        if (lightness < 0.0 || lightness > 1.0) {
            throw new IllegalArgumentException(
                    "Lightness must be in range [0, 1], got: " + lightness);
        }
    }
}
