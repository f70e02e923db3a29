/*
 * Turns ridged multifractal noise into a 2D mask that is 1 on thin ridge lines and 0 elsewhere,
 * sampling the delegate at the point and its four unit neighbours. A point passes if it is a ridge
 * peak along X or Z, or if it is a stair-fill point that joins an east-west line neighbour with a
 * north-south one. Y is ignored in 3D, and one call can sample the delegate up to nine times.
 */
package com.bridevan.orion.pattern.noise;

import com.sk89q.worldedit.math.Vector2;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.noise.NoiseGenerator;
import com.sk89q.worldedit.math.noise.RidgedMultiFractalNoise;

/**
 * 2D filter over ridged multifractal noise that keeps only thin ridge lines:
 * <ul>
 *   <li>Values below the cutoff (0.2) are empty</li>
 *   <li>Local maxima along X or Z above the ridge threshold (0.4) are filled</li>
 *   <li>Stair-fill tiles bridging a horizontal and a vertical line neighbor are filled</li>
 *   <li>Everything else is empty</li>
 * </ul>
 */
public class RidgedMultiThinNoise implements NoiseGenerator {

    private final RidgedMultiFractalNoise delegate;

    private static final float CUTOFF_MIN = 0.2f;
    private static final float RIDGE_THRESHOLD = 0.4f;
    private static final float STAIR_FILL_THRESHOLD = 0.2f;

    public RidgedMultiThinNoise(RidgedMultiFractalNoise delegate) {
        this.delegate = delegate;
    }

    @Override
    public float noise(Vector2 position) {
        float c = delegate.noise(position);
        // A value of exactly 0.2 passes this cutoff but then fails the stair-fill check, which
        // needs more than 0.2.
        if (c < CUTOFF_MIN) return 0.0f;

        double px = position.getX();
        double pz = position.getZ();
        float e = delegate.noise(Vector2.at(px + 1, pz));
        float w = delegate.noise(Vector2.at(px - 1, pz));
        float n = delegate.noise(Vector2.at(px, pz - 1));
        float s = delegate.noise(Vector2.at(px, pz + 1));

        if (isPrimaryRidge(c, e, w, n, s)) return 1.0f;
        if (isStairFill(c, px, pz, e, w, n, s)) return 1.0f;

        return 0.0f;
    }

    @Override
    public float noise(Vector3 position) {
        return noise(Vector2.at(position.getX(), position.getZ()));
    }

    private boolean isPrimaryRidge(float c, float e, float w, float n, float s) {
        if (c <= RIDGE_THRESHOLD) return false;
        // Ties count as peaks, so a flat ridge of equal values stays filled.
        boolean isRidgeX = c >= e && c >= w;
        boolean isRidgeZ = c >= n && c >= s;
        return isRidgeX || isRidgeZ;
    }

    /**
     * Example: c=0.3, east 0.5 with 0.4 two steps east, north 0.35 with 0.3 two steps north; east
     * and north are both line neighbours, so the point fills the diagonal step between them.
     */
    private boolean isStairFill(float c, double px, double pz, float e, float w, float n, float s) {
        if (c <= STAIR_FILL_THRESHOLD) return false;
        boolean eIsLine = isLineNeighbor(e, c, px + 2, pz);
        boolean wIsLine = isLineNeighbor(w, c, px - 2, pz);
        boolean nIsLine = isLineNeighbor(n, c, px, pz - 2);
        boolean sIsLine = isLineNeighbor(s, c, px, pz + 2);

        boolean hasHorizontalLineNeighbor = eIsLine || wIsLine;
        boolean hasVerticalLineNeighbor = nIsLine || sIsLine;

        return hasHorizontalLineNeighbor && hasVerticalLineNeighbor;
    }

    /**
     * A neighbour is on a line when it is at least the centre and at least the sample one step
     * further out in the same direction.
     */
    private boolean isLineNeighbor(float neighborVal, float centerVal, double farX, double farZ) {
        if (neighborVal < centerVal) return false;
        return neighborVal >= delegate.noise(Vector2.at(farX, farZ));
    }
}
