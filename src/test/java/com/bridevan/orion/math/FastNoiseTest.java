/*
 * Samples 20,000 points along one straight line through space and requires that two noises with
 * the same seed agree exactly, that the value barely moves over a small step, that its magnitude
 * stays bounded, and that another seed gives different values.
 */
package com.bridevan.orion.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FastNoiseTest {

    @Test
    void noiseIsSeededBoundedAndSmooth() {
        FastNoise a = new FastNoise(42);
        FastNoise b = new FastNoise(42);
        double max = 0;
        double differs = 0;
        for (int i = 0; i < 20000; i++) {
            double x = i * 0.173;
            double y = i * 0.071;
            double z = i * 0.119;
            double v = a.eval(x, y, z);
            assertEquals(v, b.eval(x, y, z));
            // A step of 0.001 in x must change the value by less than 0.01.
            assertTrue(Math.abs(v - a.eval(x + 0.001, y, z)) < 0.01, "smooth");
            max = Math.max(max, Math.abs(v));
            // Absolute differences against seed 7 are summed over all points; the total can only
            // be zero if the seed changes nothing.
            differs += Math.abs(v - new FastNoise(7).eval(x, y, z));
        }
        // The largest magnitude seen may reach 1.08, not just 1.
        assertTrue(max <= 1.08, String.valueOf(max));
        assertNotEquals(0.0, differs, "another seed gives other noise");
    }
}
