/*
 * Builds normalised Gaussian weight arrays for blurring one axis at a time.
 */
package com.bridevan.orion.math;

/**
 * One-dimensional Gaussian kernels for the separable volume blur.
 */
public final class GaussianBlurKernel {

    private GaussianBlurKernel() {
    }

    /**
     * Weights for offsets -radius..radius (index = offset + radius) with sigma = radius / 2, all
     * positive and summing to 1. Radius 0 gives the identity kernel {1}.
     */
    public static float[] generate1DKernel(int radius) {
        // Negative radii are treated as 0.
        int r = Math.max(0, radius);
        float[] kernel = new float[2 * r + 1];
        double sigma = Math.max(r / 2.0, 0.5);
        double sum = 0;
        for (int k = -r; k <= r; k++) {
            double weight = Math.exp(-(k * k) / (2 * sigma * sigma));
            kernel[k + r] = (float) weight;
            sum += weight;
        }
        // Radius 2 gives sigma 1 and raw weights 0.135, 0.607, 1, 0.607, 0.135. Dividing by their
        // sum, 2.484, gives about 0.054, 0.244, 0.403, 0.244, 0.054.
        for (int i = 0; i < kernel.length; i++) kernel[i] /= (float) sum;
        return kernel;
    }
}
