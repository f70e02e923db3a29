/*
 * Tests whether a point lies in a bulb that rises from y = 0. The allowed squared elliptical
 * radius grows and then decays with height as 4t·e^(-(1.5t)²), where t = 2y/h. Noise is ignored.
 */
package com.bridevan.orion.math.shapes;

import com.bridevan.orion.math.FastNoise;
import com.bridevan.orion.math.SDF;

/**
 * Mathematical Onion/Tulip shape evaluation.
 * Based on the inequality:
 * (x/a)^2 + (z/c)^2 <= 4 * y/b * e^(-(1.5 * y/b)^2)
 */
public class OnionShape implements SDF {
    private final double invRadiusX;
    private final double invRadiusZ;
    private final double invHeight2;

    public OnionShape(double width, double height, double length) {
        // Each radius is clamped to at least 0.5 and the height term to at least 1, so the
        // reciprocals below never divide by zero or by a negative value.
        double rX = Math.max(0.5, width / 2.0);
        double rZ = Math.max(0.5, length / 2.0);
        double h = Math.max(1.0, height - 1.0);

        this.invRadiusX = 1.0 / rX;
        this.invRadiusZ = 1.0 / rZ;
        this.invHeight2 = 2.0 / h;
    }

    @Override
    public boolean isInside(double localX, double localY, double localZ, FastNoise noise) {
        // Nothing exists below the base; for negative y the right side would also be negative.
        if (localY < 0.0) return false;

        double nx = localX * invRadiusX; // x/rx
        double nz = localZ * invRadiusZ; // z/rz
        double tempY = localY * invHeight2; // y / (h / 2)

        double leftSide = nx * nx + nz * nz;
        double exponentTemp = 1.5 * tempY;
        double exponentVal = 4.0 * tempY;
        // At t = 1 (y = h/2), the bound is 4·e^-2.25 ≈ 0.42. Near the peak at t ≈ 0.47, it is
        // about 1.14.
        double rightSide = exponentVal * Math.exp(-(exponentTemp * exponentTemp));

        return leftSide <= rightSide;
    }
}
