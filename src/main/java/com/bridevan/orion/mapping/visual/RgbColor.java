/*
 * Holds one colour as three 8-bit channels and checks them when the record is built.
 */
package com.bridevan.orion.mapping.visual;

/**
 * An 8-bit, gamma-encoded sRGB colour. A channel outside 0..255 throws IllegalArgumentException.
 */
public record RgbColor(int r, int g, int b) {

    public RgbColor {
        // For example, (256, 0, 0) or (-1, 0, 0) fails here.
        if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
            throw new IllegalArgumentException("RGB channels must be in 0..255, got (" + r + ", " + g + ", " + b + ")");
        }
    }
}
