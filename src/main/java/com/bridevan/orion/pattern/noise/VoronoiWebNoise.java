/*
 * Marks Voronoi cell borders as 1 and cell interiors as 0 by comparing the delegate's value at a
 * point with its four unit neighbours in X and Z. Y is dropped, so the 3D result is the same in
 * every column.
 */
package com.bridevan.orion.pattern.noise;

import com.sk89q.worldedit.math.Vector2;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.noise.NoiseGenerator;
import com.sk89q.worldedit.math.noise.VoronoiNoise;

public class VoronoiWebNoise implements NoiseGenerator {

    private final VoronoiNoise delegate;

    /**
     * Cells whose values differ by no more than this read as one cell, so no border is drawn
     * between them.
     */
    private static final float CELL_DIFFERENCE_TOLERANCE = 0.01f;

    public VoronoiWebNoise(VoronoiNoise delegate) {
        this.delegate = delegate;
    }

    @Override
    public float noise(Vector2 position) {
        float centerValue = delegate.noise(position);
        double px = position.getX();
        double pz = position.getZ();

        // Only a drop from centre to neighbour counts, so at a border only the higher-valued
        // cell's side is marked; centre 0.5 with a neighbour at 0.48 is marked.
        if (isBoundaryWithNeighbor(centerValue, px + 1, pz) ||
                isBoundaryWithNeighbor(centerValue, px - 1, pz) ||
                isBoundaryWithNeighbor(centerValue, px, pz + 1) ||
                isBoundaryWithNeighbor(centerValue, px, pz - 1)) {
            return 1.0f;
        }
        return 0.0f;
    }

    @Override
    public float noise(Vector3 position) {
        return noise(Vector2.at(position.getX(), position.getZ()));
    }

    /**
     * Returns {@code true} when the neighboring sample differs from the center
     * cell enough to indicate we sit on a Voronoi border.
     */
    private boolean isBoundaryWithNeighbor(float centerValue, double neighborX, double neighborZ) {
        float neighborValue = delegate.noise(Vector2.at(neighborX, neighborZ));
        return centerValue - neighborValue > CELL_DIFFERENCE_TOLERANCE;
    }
}
