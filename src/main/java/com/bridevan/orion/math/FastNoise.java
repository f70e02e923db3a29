/*
 * Shuffles 0..255 once by the seed. Each point is then evaluated by hashing the eight lattice
 * corners around it, taking each corner's gradient dot product and blending the results with the
 * fade curve along x, then y, then z.
 */
package com.bridevan.orion.math;

import java.util.Random;

/**
 * Seeded 3-D gradient (Perlin) noise: smooth, deterministic for a seed, about [-1, 1]. The
 * permutation table is fixed at construction, so one instance can be read from many threads.
 */
public final class FastNoise {

    /**
     * Holds two copies of the shuffled table, so perm[xi] + yi (at most 510) and a + 1 (at most
     * 511) need no wrap.
     */
    private final int[] perm = new int[512];

    public FastNoise(int seed) {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        Random random = new Random(seed);
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
    }

    public double eval(double x, double y, double z) {
        // Coordinates wrap every 256 units: x = -0.5 floors to -1, giving index 255 and fraction
        // 0.5.
        int xi = (int) Math.floor(x) & 255;
        int yi = (int) Math.floor(y) & 255;
        int zi = (int) Math.floor(z) & 255;
        double xf = x - Math.floor(x);
        double yf = y - Math.floor(y);
        double zf = z - Math.floor(z);
        double u = fade(xf);
        double v = fade(yf);
        double w = fade(zf);

        int a = perm[xi] + yi;
        int aa = perm[a] + zi;
        int ab = perm[a + 1] + zi;
        int b = perm[xi + 1] + yi;
        int ba = perm[b] + zi;
        int bb = perm[b + 1] + zi;

        double x1 = lerp(u, grad(perm[aa], xf, yf, zf), grad(perm[ba], xf - 1, yf, zf));
        double x2 = lerp(u, grad(perm[ab], xf, yf - 1, zf), grad(perm[bb], xf - 1, yf - 1, zf));
        double x3 = lerp(u, grad(perm[aa + 1], xf, yf, zf - 1), grad(perm[ba + 1], xf - 1, yf, zf - 1));
        double x4 = lerp(u, grad(perm[ab + 1], xf, yf - 1, zf - 1), grad(perm[bb + 1], xf - 1, yf - 1, zf - 1));
        return lerp(w, lerp(v, x1, x2), lerp(v, x3, x4));
    }

    private static double fade(double t) {
        // Computes 6t^5 - 15t^4 + 10t^3: 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both
        // ends so neighbouring cells join smoothly.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** Dot product with one of the 12 edge gradients of a cube. */
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        // For example, h = 5 gives -x + z; hashes 12 to 15 repeat four of the twelve directions.
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
