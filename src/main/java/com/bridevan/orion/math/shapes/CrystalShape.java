/*
 * Tests whether a point, given relative to the shape's centre, lies inside a vertical crystal
 * solid; noise is ignored. Y is scaled to [-1, 1] and X/Z are scaled by a wider factor. The result
 * compares a squared horizontal radius against a height factor that shrinks towards the tips,
 * times an angular multiplier.
 */
package com.bridevan.orion.math.shapes;

import com.bridevan.orion.math.FastNoise;
import com.bridevan.orion.math.SDF;

/**
 * Mathematical Sequin/Crystal shape evaluation.
 * A vertical shape with an eight-pointed cross-section that keeps its full width up to
 * |y| = 0.625 and then tapers quadratically towards the tips.
 */
public class CrystalShape implements SDF {
    private final double invRadiusY;
    private final double invRadiusXZ;
    private static final double MAX_POLY_MULTIPLIER = 1.1716;
    private static final double Z_THRESHOLD = 0.625;
    private static final double Z_FALLOFF_RANGE = 0.375;

    public CrystalShape(double radius) {
        // The Y scale is 1.5/radius, so the solid spans |y| < radius/1.5; X/Z use 4/radius. For
        // example, radius 4 gives invRadiusY 0.375 and invRadiusXZ 1.0.
        double constant = 1.0 / radius;
        this.invRadiusY = constant * 1.5;
        this.invRadiusXZ = constant * 4.0;
    }

    @Override
    public boolean isInside(double x, double y, double z, FastNoise noise) {
        double fY = y * invRadiusY;
        double absFY = Math.abs(fY);
        // Outside the vertical span. This also keeps t in the falloff branch within (0, 1].
        if (absFY >= 1.0) return false;

        double fX = x * invRadiusXZ;
        double fZ = z * invRadiusXZ;
        double leftSide = 1.1 * (fX * fX + fZ * fZ);

        double zFactor;
        if (absFY <= Z_THRESHOLD) {
            zFactor = 1.0;
        } else {
            // The falloff reaches zero at the tip. For example, with fY 0.75, t = 0.25 / 0.375 ≈
            // 0.667 and zFactor ≈ 0.444.
            double t = (1.0 - absFY) / Z_FALLOFF_RANGE;
            zFactor = t * t;
        }

        double baseRightSide = zFactor * MAX_POLY_MULTIPLIER;

        // Quick rejection/acceptance before evaluating the angular term
        if (leftSide > baseRightSide) return false;
        // cos(...) is at most 1, so polyMultiplier is at least 1. Anything below zFactor is
        // therefore inside whatever the angle, and the trigonometry can be skipped.
        if (leftSide < zFactor * 1.0) return true;

        double bAngle = Math.atan2(fZ, fX);
        double sinTerm = Math.sin(4.0 * bAngle);
        // asin returns at most π/2 in magnitude, so the cosine argument stays within ±π/8.
        // polyMultiplier then ranges from 1 to 1/cos²(π/8) ≈ 1.1716, which is the bound used for
        // the quick rejection.
        double cosTerm = Math.cos(0.25 * Math.asin(sinTerm));
        double polyMultiplier = 1.0 / (cosTerm * cosTerm);

        double rightSide = zFactor * polyMultiplier;
        return leftSide < rightSide;
    }
}
