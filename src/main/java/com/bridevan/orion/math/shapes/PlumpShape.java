package com.bridevan.orion.math.shapes;

import com.bridevan.orion.math.FastNoise;
import com.bridevan.orion.math.SDF;

/**
 * Mathematical Plump Helmet/Mushroom shape evaluation.
 */
public class PlumpShape implements SDF {
    private final double frequency;
    private final double grain;
    private final boolean hollow;
    private static final double MAX_NOISE_IMPACT = 0.18;
    private static final double HOLLOW_THICKNESS = 0.025;

    public PlumpShape(double maxRadius, double grain, boolean hollow) {
        // A non-positive radius falls back to frequency 1.0 rather than dividing by zero or
        // flipping the sign.
        this.frequency = maxRadius > 0 ? (0.5 / maxRadius) : 1.0;
        this.grain = grain;
        this.hollow = hollow;
    }

    @Override
    public boolean isInside(double x, double y, double z, FastNoise noise) {
        // Without a noise source the shape is empty.
        if (noise == null) return false;

        double X = x * frequency;
        double Y = y * frequency;
        double Z = z * frequency;

        double baseLeft = 0.2 + (Y * 0.31);

        // 0.5 * max(|X|, |Y|, |Z|) + (X^2 + Y^2 + Z^2)
        double maxAbs = Math.max(Math.abs(X), Math.max(Math.abs(Y), Math.abs(Z)));
        double baseRight = (maxAbs * 0.5) + (X * X + Y * Y + Z * Z);

        double diff = baseLeft - baseRight;

        if (hollow) {
            // If diff > 0.205 or < -0.18, it's out of noise range
            if (diff > 0.205 || diff < -MAX_NOISE_IMPACT) return false;
        } else {
            // Optimization: if diff > 0.18 or < -0.18, noise can't change the result
            if (diff > MAX_NOISE_IMPACT) return true;
            if (diff < -MAX_NOISE_IMPACT) return false;
        }

        // Evaluate noise only if we are in the ambiguous zone
        double noiseVal = noise.eval(X * grain, Y * grain, Z * grain);
        // The ±0.18 shortcuts above stay exact only while |noiseVal| / 6 stays within 0.18, i.e.
        // |noiseVal| ≤ 1.08.
        double finalLeft = baseLeft + (noiseVal * 0.16666666666666666);

        if (hollow) {
            // The shell is the band where the noisy left side beats the right side by less than
            // 0.025, which is why the hollow cutoff is 0.205 instead of 0.18.
            return finalLeft > baseRight && finalLeft < baseRight + HOLLOW_THICKNESS;
        } else {
            return finalLeft > baseRight;
        }
    }
}
