/*
 * Holds a colour as three L*a*b* coordinates and measures how far apart two colours are.
 */
package com.bridevan.orion.mapping.visual;

/**
 * A CIE L*a*b* colour (D65). L* of white computes a hair above 100, which is kept as it is.
 */
public record LabColor(double l, double a, double b) {

    /** CIE76 colour difference: the Euclidean distance in L*a*b*. */
    public double deltaE76(LabColor other) {
        double dl = l - other.l;
        double da = a - other.a;
        double db = b - other.b;
        // For example, (50, 0, 0) against (53, 4, 0) gives sqrt(9 + 16) = 5.
        return Math.sqrt(dl * dl + da * da + db * db);
    }
}
