/*
 * Functional test of whether a point lies inside a shape, with a FastNoise source passed in for
 * shapes that depend on noise.
 */
package com.bridevan.orion.math;

@FunctionalInterface
public interface SDF {
    boolean isInside(double x, double y, double z, FastNoise noise);
}
