package com.bridevan.orion.math.shapes;

import com.bridevan.orion.math.FastNoise;
import com.bridevan.orion.math.SDF;

/**
 * Mathematical Polygon/Prism shape evaluation.
 * Unified math for both solid and hollow prisms using relaxed tolerances.
 */
public class PolygonShape implements SDF {
    private final int vertices;
    private final boolean hollow;
    private final double normalizedThickness;
    private final double limit;
    private final double limitSq;
    private final double invRadiusX;
    private final double invRadiusZ;
    private final double segmentAngle;
    private final double invSegmentAngle;
    private final double piOverV;

    public PolygonShape(double width, double length, int vertices, boolean hollow) {
        double rX = width / 2.0;
        double rZ = length / 2.0;
        this.vertices = vertices;
        this.hollow = hollow;
        // A zero radius maps every coordinate on that axis to 0 instead of dividing by zero.
        this.invRadiusX = rX == 0 ? 0 : 1.0 / rX;
        this.invRadiusZ = rZ == 0 ? 0 : 1.0 / rZ;
        // Assumes vertices > 0; zero would make the sector angles infinite.
        this.segmentAngle = (2 * Math.PI) / vertices;
        this.invSegmentAngle = 1.0 / this.segmentAngle;
        this.piOverV = Math.PI / vertices;
        // Apothem of a regular polygon with circumradius 1; a hexagon gives cos(30°) ≈ 0.866.
        this.limit = Math.cos(this.piOverV);
        this.limitSq = this.limit * this.limit;

        double minR = Math.min(rX, rZ);
        // One block in units of the shorter radius: minR 10 gives 0.1, then 0.101 with the margin.
        double rawThickness = minR > 0 ? (1.0 / minR) : 1.0;
        // We add 1% to ensure single-block walls are continuous on discrete grids.
        this.normalizedThickness = rawThickness * 1.01;
    }

    @Override
    public boolean isInside(double x, double y, double z, FastNoise noise) {
        double nx = x * invRadiusX;
        double nz = z * invRadiusZ;
        double distSq = nx * nx + nz * nz;

        // 1. Outer Radius Clip (Circumradius)
        // Allow tiny epsilon to ensure apothem vertices are not rejected due to rounding
        if (distSq > 1.0001) return false;

        // 2. Interior Optimization
        // If not hollow, and inside apothem, it's definitely inside.
        if (!hollow && distSq <= limitSq) return true;

        // 3. Boundary / Hollow Check
        double r = Math.sqrt(distSq);
        double pAngle = Math.atan2(nz, nx) + piOverV;

        // Use a more robust floor-based modulo to find the angle within the sector
        double nAngle = pAngle + Math.PI;
        // atan2 returns values in [-π, π], so adding π keeps nAngle non-negative and floor works
        // as a modulo. angleInSector then lies in [-π/vertices, π/vertices), with 0 at an edge's
        // midpoint.
        double sectorIndex = Math.floor(nAngle * invSegmentAngle);
        double angleInSector = nAngle - (sectorIndex * segmentAngle) - piOverV;

        // Projection onto the sector's edge normal, compared against the apothem.
        double distanceToEdge = r * Math.cos(angleInSector);

        // Outside the polygon's edge
        if (distanceToEdge > limit) return false;

        if (hollow) {
            // Surface check using the relaxed thickness threshold.
            return distanceToEdge >= (limit - normalizedThickness);
        }

        return true;
    }
}
