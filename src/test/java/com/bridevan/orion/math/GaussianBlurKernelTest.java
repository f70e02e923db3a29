/*
 * Checks GaussianBlurKernel.generate1DKernel for radii 2 and 5: the kernel has 2r+1 weights, each
 * positive and mirror-symmetric, none above the centre weight, and they sum to 1 within 1e-5.
 * Radius 0 must give the single weight 1.
 */
package com.bridevan.orion.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GaussianBlurKernelTest {

    @Test
    void kernelIsSymmetricPositivePeakedAndNormalised() {
        for (int radius : new int[]{2, 5}) {
            float[] k = GaussianBlurKernel.generate1DKernel(radius);
            assertEquals(2 * radius + 1, k.length);
            double sum = 0;
            for (int i = 0; i < k.length; i++) {
                assertTrue(k[i] > 0);
                // Exact float equality, so mirrored weights must be identical, e.g. for radius 2,
                // k[0] equals k[4] and k[1] equals k[3].
                assertEquals(k[i], k[k.length - 1 - i]);
                assertTrue(k[i] <= k[radius]);
                sum += k[i];
            }
            assertEquals(1.0, sum, 1e-5);
        }
        assertArrayEquals(new float[]{1f}, GaussianBlurKernel.generate1DKernel(0));
    }
}
