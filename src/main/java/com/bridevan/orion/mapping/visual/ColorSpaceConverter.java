package com.bridevan.orion.mapping.visual;

/**
 * Converts colors between sRGB, CIE L*a*b*, and HSL color spaces.
 * Uses the D65 standard illuminant and sRGB gamma correction for all conversions.
 */
public final class ColorSpaceConverter {

    // Linear RGB to CIE XYZ transformation matrix
    private static final double[][] SRGB_TO_XYZ_MATRIX = {
        {0.4124564, 0.3575761, 0.1804375},
        {0.2126729, 0.7151522, 0.0721750},
        {0.0193339, 0.1191920, 0.9503041}
    };

    // D65 reference white (standard illuminant)
    private static final double REFERENCE_WHITE_X = 95.047;
    private static final double REFERENCE_WHITE_Y = 100.000;
    private static final double REFERENCE_WHITE_Z = 108.883;

    // CIE L*a*b* constants
    private static final double LAB_EPSILON = Math.pow(6.0 / 29.0, 3.0);
    /**
     * Works out to about 7.787. Together with the 16/116 offset, the linear branch meets the cube
     * root at LAB_EPSILON (about 0.008856), where both give 6/29 (about 0.2069).
     */
    private static final double LAB_KAPPA = (1.0 / 3.0) * Math.pow(29.0 / 6.0, 2.0);

    private ColorSpaceConverter() {
        // Utility class — no instantiation
    }

    /**
     * Converts an sRGB color to CIE L*a*b* using D65 illuminant.
     * Steps: sRGB → linear RGB → CIE XYZ → L*a*b*
     *
     * @param rgb the sRGB color to convert
     * @return the converted L*a*b* color
     */
    public static LabColor rgbToLab(final RgbColor rgb) {
        // Channels are normalized to [0, 1] first, because the 0.04045 threshold and the gamma
        // curve assume that range.
        final double linearR = linearizeSrgbChannel(rgb.r() / 255.0);
        final double linearG = linearizeSrgbChannel(rgb.g() / 255.0);
        final double linearB = linearizeSrgbChannel(rgb.b() / 255.0);

        // Linear RGB → CIE XYZ
        final double x = (linearR * SRGB_TO_XYZ_MATRIX[0][0]
                        + linearG * SRGB_TO_XYZ_MATRIX[0][1]
                        + linearB * SRGB_TO_XYZ_MATRIX[0][2]) * 100.0;
        final double y = (linearR * SRGB_TO_XYZ_MATRIX[1][0]
                        + linearG * SRGB_TO_XYZ_MATRIX[1][1]
                        + linearB * SRGB_TO_XYZ_MATRIX[1][2]) * 100.0;
        final double z = (linearR * SRGB_TO_XYZ_MATRIX[2][0]
                        + linearG * SRGB_TO_XYZ_MATRIX[2][1]
                        + linearB * SRGB_TO_XYZ_MATRIX[2][2]) * 100.0;

        // CIE XYZ → CIE L*a*b*
        final double fx = labPivot(x / REFERENCE_WHITE_X);
        // XYZ was scaled by 100 to match the reference white, so sRGB white (255,255,255) gives
        // ratios near 1, L* = 100 and a*, b* near 0.
        final double fy = labPivot(y / REFERENCE_WHITE_Y);
        final double fz = labPivot(z / REFERENCE_WHITE_Z);

        // Black gives fy = 16/116, so L* = 0.
        final double l = 116.0 * fy - 16.0;
        final double a = 500.0 * (fx - fy);
        final double b = 200.0 * (fy - fz);

        return new LabColor(l, a, b);
    }

    /**
     * Converts an sRGB color to HSL.
     * Note: HSL is NOT perceptually uniform. Use CIE L*a*b* for distance
     * calculations.
     *
     * @param rgb the sRGB color to convert
     * @return the converted HSL color
     */
    public static HslColor rgbToHsl(final RgbColor rgb) {
        final double r = rgb.r() / 255.0;
        final double g = rgb.g() / 255.0;
        final double b = rgb.b() / 255.0;
        final double max = Math.max(r, Math.max(g, b));
        final double min = Math.min(r, Math.min(g, b));
        final double l = (max + min) / 2.0;

        // Gray has no hue. It returns hue 0 and saturation 0, and it also avoids dividing by d = 0
        // below.
        if (max == min) {
            return new HslColor(0.0, 0.0, l);
        }

        final double d = max - min;
        // The denominator depends on which half lightness is in. Pure red (1,0,0) has l = 0.5, so
        // s = 1 / (1 + 0) = 1.
        final double s = l > 0.5 ? d / (2.0 - max - min) : d / (max + min);

        double h;
        if (max == r) {
            // Adding 6 keeps red-dominant hues with g < b in range. For example (1, 0, 0.5) gives
            // -0.5 + 6 = 5.5, which is 330 degrees.
            h = (g - b) / d + (g < b ? 6.0 : 0.0);
        } else if (max == g) {
            h = (b - r) / d + 2.0;
        } else {
            h = (r - g) / d + 4.0;
        }
        h *= 60.0;

        if (h < 0.0) {
            h += 360.0;
        }

        return new HslColor(h, s, l);
    }

    /**
     * Applies the sRGB gamma linearization function.
     * Converts a gamma-encoded sRGB channel value to linear light.
     *
     * @param channel normalized channel in range [0, 1]
     * @return linear channel in range [0, 1]
     */
    private static double linearizeSrgbChannel(final double channel) {
        // The linear segment near zero avoids the unbounded slope of the power curve at 0.
        return channel <= 0.04045
            ? channel / 12.92
            : Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    /**
     * Applies the CIE L*a*b* f-function pivot.
     *
     * @param t ratio of XYZ component to reference white
     * @return transformed value
     */
    private static double labPivot(final double t) {
        if (t > LAB_EPSILON) {
            return Math.cbrt(t);
        }

        return (LAB_KAPPA * t) + (16.0 / 116.0);
    }

    /**
     * Converts an HSL color back to sRGB.
     *
     * @param hsl the HSL color to convert
     * @return the converted sRGB color with values clamped to [0, 255]
     */
    public static RgbColor hslToRgb(final HslColor hsl) {
        final double h = hsl.hue() / 360.0;
        final double s = hsl.saturation();
        final double l = hsl.lightness();

        final double r;
        final double g;
        final double b;

        // Zero saturation means gray, so all three channels equal lightness.
        if (s == 0.0) {
            r = l;
            g = l;
            b = l;
        } else {
            // q is the channel maximum and p the minimum; together they bracket every channel
            // value.
            final double q = l < 0.5 ? l * (1.0 + s) : l + s - l * s;
            final double p = 2.0 * l - q;
            // Offsets of 1/3 are 120-degree shifts; hueToRgbChannel wraps them back into [0, 1].
            r = hueToRgbChannel(p, q, h + (1.0 / 3.0));
            g = hueToRgbChannel(p, q, h);
            b = hueToRgbChannel(p, q, h - (1.0 / 3.0));
        }

        return new RgbColor(
                clampToByte(r * 255.0),
                clampToByte(g * 255.0),
                clampToByte(b * 255.0));
    }

    /**
     * Converts an HSL color directly to CIE L*a*b*. Combines
     * {@link #hslToRgb(HslColor)} with {@link #rgbToLab(RgbColor)}.
     *
     * @param hsl the HSL color to convert
     * @return the resulting CIE L*a*b* color
     */
    public static LabColor hslToLab(final HslColor hsl) {
        // Goes through integer RGB, so the result carries rounding to whole channel values.
        return rgbToLab(hslToRgb(hsl));
    }

    /**
     * Helper function for HSL to RGB conversion.
     *
     * @param p base luminance value
     * @param q secondary luminance value
     * @param t hue offset
     * @return normalized channel value in [0, 1]
     */
    private static double hueToRgbChannel(final double p, final double q, double t) {
        // With h in [0, 1), t lies in [-1/3, 4/3), so a single add or subtract wraps it.
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1.0 / 6.0) {
            return p + (q - p) * 6.0 * t;
        }
        if (t < 1.0 / 2.0) {
            return q;
        }
        if (t < 2.0 / 3.0) {
            return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
        }
        return p;
    }

    /**
     * Clamps and rounds a double value to the [0, 255] byte range.
     *
     * @param value the channel value in [0, 255]
     * @return clamped integer byte value
     */
    private static int clampToByte(final double value) {
        // Clamping before rounding absorbs floating overshoot; for example 255.0000001 becomes
        // 255.
        return (int) Math.round(Math.max(0, Math.min(255, value)));
    }
}
