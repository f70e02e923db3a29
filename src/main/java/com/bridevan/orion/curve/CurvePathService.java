/*
 * Turns a list of block positions into a densely sampled path of CurvePoints, each carrying a
 * position, a unit tangent and a horizontal perpendicular. calculatePath sends exactly two points
 * through one cubic Bezier and any other count through a Catmull-Rom spline evaluated with the
 * Hermite basis over end-padded points. Every input point is first shifted to its block centre,
 * and each segment's sample count comes from calculateSteps. The class keeps no mutable state, so
 * one shared instance can serve every caller.
 */
package com.bridevan.orion.curve;

import com.bridevan.orion.curve.data.CurvePoint;
import com.google.inject.Singleton;
import com.sk89q.worldedit.math.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates continuous curve paths through arbitrary sets of points.
 * <p>
 * 2-point paths use a single cubic Bezier segment with control points at 1/3 and 2/3 of the way.
 * 3+ point paths use a Catmull-Rom spline.
 * A sag offset shifts both control points vertically (Bezier)
 * or adds a parabolic vertical offset along the whole path (Catmull-Rom).
 */
@Singleton
public class CurvePathService {

    /**
     * Added on all three axes so integer block corners become block centres, e.g. (10, 64, -3)
     * becomes (10.5, 64.5, -2.5).
     */
    private static final double BLOCK_CENTER_OFFSET = 0.5;

    /** Number of sample steps per block of distance between two curve points. */
    private static final int STEPS_PER_BLOCK = 20;

    /** Minimum number of sample steps per curve segment. */
    private static final int MIN_STEPS = 4;

    /**
     * Below this, a length counts as zero, which keeps the divisions in the sag and normalisation
     * code from dividing by zero.
     */
    private static final double EPSILON = 1e-6;

    /** Scale factor applied to the sag of two-point Bezier paths. */
    private static final double SMOOTH_SAG_FACTOR = 0.999;

    public List<CurvePoint> calculatePath(List<Vector3> rawPoints, double sag) {
        // A single point gives segmentCount 0 in the Catmull-Rom path and so returns an empty
        // list.
        if (rawPoints.size() == 2) {
            return calculateTwoPointPath(rawPoints, sag);
        }
        return calculateCatmullRomPath(rawPoints, sag);
    }

    /**
     * Both control points sit on the straight chord and are lifted by the same amount, so zero sag
     * gives a straight line. At t = 0.5 both middle Bernstein weights are 0.375, so the midpoint
     * moves by 0.75 * smoothSag; a sag of -10 lowers it by 7.4925.
     */
    private List<CurvePoint> calculateTwoPointPath(List<Vector3> rawPoints, double sag) {
        Vector3 start = centerPoint(rawPoints.get(0));
        Vector3 end = centerPoint(rawPoints.get(1));
        Vector3 delta = end.subtract(start);
        
        double smoothSag = sag * SMOOTH_SAG_FACTOR;
        Vector3 cp1 = start.add(delta.multiply(1.0 / 3.0)).add(0.0, smoothSag, 0.0);
        Vector3 cp2 = start.add(delta.multiply(2.0 / 3.0)).add(0.0, smoothSag, 0.0);

        // Example: ends 3 blocks apart give 60 steps, which is 61 samples. Ends 0.1 apart give
        // max(4, 2) = 4 steps.
        int steps = calculateSteps(delta.length());
        List<CurvePoint> path = new ArrayList<>(steps + 1);
        sampleBezierSegment(start, cp1, cp2, end, steps, path);
        return path;
    }

    /**
     * Samples t = i/steps for i = 0..steps inclusive, so the first sample equals start and the
     * last equals end. steps is never zero, because calculateSteps returns at least MIN_STEPS.
     */
    private void sampleBezierSegment(Vector3 start, Vector3 cp1, Vector3 cp2, Vector3 end,
                                     int steps, List<CurvePoint> path) {
        double sx = start.getX(), sy = start.getY(), sz = start.getZ();
        double cp1x = cp1.getX(), cp1y = cp1.getY(), cp1z = cp1.getZ();
        double cp2x = cp2.getX(), cp2y = cp2.getY(), cp2z = cp2.getZ();
        double ex = end.getX(), ey = end.getY(), ez = end.getZ();

        // The first sample has no predecessor, so its tangent comes from the start-to-cp1 vector.
        // Every later tangent is the chord from the previous sample, which is why the last
        // position is kept.
        double lastX = sx, lastY = sy, lastZ = sz;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double mt = 1 - t;
            double mt2 = mt * mt;
            double t2 = t * t;

            // Bernstein polynomial basis coefficients
            double c0 = mt2 * mt;
            double c1 = 3 * mt2 * t;
            double c2 = 3 * mt * t2;
            double c3 = t2 * t;

            double px = c0 * sx + c1 * cp1x + c2 * cp2x + c3 * ex;
            double py = c0 * sy + c1 * cp1y + c2 * cp2y + c3 * ey;
            double pz = c0 * sz + c1 * cp1z + c2 * cp2z + c3 * ez;

            // First step tangents via control point vectors, subsequent via point distance
            double tx = (i == 0) ? (cp1x - sx) : (px - lastX);
            double ty = (i == 0) ? (cp1y - sy) : (py - lastY);
            double tz = (i == 0) ? (cp1z - sz) : (pz - lastZ);

            path.add(createCurvePoint(px, py, pz, tx, ty, tz));
            lastX = px; lastY = py; lastZ = pz;
        }
    }

    /**
     * Each segment is sampled from t = 0 to t = 1 inclusive and appended, so the point where two
     * segments join appears twice in the result. currentBaseLength accumulates chord lengths so
     * the sag parabola spans the whole path rather than each segment.
     */
    private List<CurvePoint> calculateCatmullRomPath(List<Vector3> rawPoints, double sag) {
        int segmentCount = rawPoints.size() - 1;

        // Centered points with the first and last point duplicated as spline end padding
        List<Vector3> pts = buildPaddedPoints(rawPoints);
        double[] segmentLengths = calculateSegmentLengths(pts, segmentCount);
        double totalLength = calculateTotalLength(segmentLengths);
        // Sums steps + 1 per segment, exactly the number of samples added, so the list never has
        // to grow.
        int totalEstimatedSteps = estimateTotalSteps(segmentLengths);

        List<CurvePoint> path = new ArrayList<>(totalEstimatedSteps);

        double currentBaseLength = 0;
        for (int i = 0; i < segmentCount; i++) {
            double segDist = segmentLengths[i];
            sampleCatmullRomSegment(pts, i, segDist, currentBaseLength, totalLength, sag, path);
            currentBaseLength += segDist;
        }
        return path;
    }

    /**
     * Segment index uses pts[index..index+3] and runs from pts[index+1] to pts[index+2], which are
     * raw points index and index+1. The Catmull-Rom tangents are half the difference of the
     * neighbouring points. At the ends the duplicated padding makes P0 equal P1, so the end
     * tangent is half the chord.
     */
    private void sampleCatmullRomSegment(List<Vector3> pts, int index, double segDist,
                                         double currentBaseLength, double totalLength,
                                         double sag, List<CurvePoint> path) {
        Vector3 vP0 = pts.get(index);
        Vector3 vP1 = pts.get(index + 1);
        Vector3 vP2 = pts.get(index + 2);
        Vector3 vP3 = pts.get(index + 3);

        double p1x = vP1.getX(), p1y = vP1.getY(), p1z = vP1.getZ();
        double p2x = vP2.getX(), p2y = vP2.getY(), p2z = vP2.getZ();

        double m1x = (p2x - vP0.getX()) * 0.5, m1y = (p2y - vP0.getY()) * 0.5, m1z = (p2z - vP0.getZ()) * 0.5;
        double m2x = (vP3.getX() - p1x) * 0.5, m2y = (vP3.getY() - p1y) * 0.5, m2z = (vP3.getZ() - p1z) * 0.5;

        int steps = calculateSteps(segDist);
        // Skipped for zero sag, and also when all points coincide, because totalLength is the
        // divisor below.
        boolean applySag = sag != 0 && totalLength > EPSILON;

        for (int s = 0; s <= steps; s++) {
            double t = (double) s / steps;
            double t2 = t * t;
            double t3 = t2 * t;

            // Hermite basis functions
            double h00 = 2 * t3 - 3 * t2 + 1;
            double h10 = t3 - 2 * t2 + t;
            double h01 = -2 * t3 + 3 * t2;
            double h11 = t3 - t2;

            double px = h00 * p1x + h10 * m1x + h01 * p2x + h11 * m2x;
            double py = h00 * p1y + h10 * m1y + h01 * p2y + h11 * m2y;
            double pz = h00 * p1z + h10 * m1z + h01 * p2z + h11 * m2z;

            // Hermite derivatives
            double dh00 = 6 * t2 - 6 * t;
            double dh10 = 3 * t2 - 4 * t + 1;
            double dh01 = -6 * t2 + 6 * t;
            double dh11 = 3 * t2 - 2 * t;

            double tx = dh00 * p1x + dh10 * m1x + dh01 * p2x + dh11 * m2x;
            double ty = dh00 * p1y + dh10 * m1y + dh01 * p2y + dh11 * m2y;
            double tz = dh00 * p1z + dh10 * m1z + dh01 * p2z + dh11 * m2z;

            if (applySag) {
                // globalT is the fraction of the summed chord length reached so far. The offset 4
                // * sag * g * (1 - g) is zero at both ends and equals sag at g = 0.5; for example,
                // sag -10 at g = 0.25 gives -7.5.
                double globalT = (currentBaseLength + segDist * t) / totalLength;
                py += calculateSagOffset(sag, globalT);
                // By the chain rule, the derivative of the offset with respect to t is 4 * sag *
                // (1 - 2g) * segDist / totalLength. The helper divides by totalLength and the
                // multiply happens here, so ty stays consistent with the Hermite derivative.
                ty += calculateSagTangentOffset(sag, globalT, totalLength) * segDist;
            }

            path.add(createCurvePoint(px, py, pz, tx, ty, tz));
        }
    }

    private double calculateSagOffset(double sag, double globalT) {
        return sag * 4.0 * globalT * (1.0 - globalT);
    }

    private double calculateSagTangentOffset(double sag, double globalT, double totalLength) {
        return (sag * 4.0 * (1.0 - 2.0 * globalT)) / totalLength;
    }

    /**
     * The result holds n + 2 centred points, with the first and last input repeated at the ends.
     */
    private List<Vector3> buildPaddedPoints(List<Vector3> rawPoints) {
        int numPoints = rawPoints.size();
        List<Vector3> pts = new ArrayList<>(numPoints + 2);
        pts.add(centerPoint(rawPoints.get(0)));

        for (Vector3 p : rawPoints) pts.add(centerPoint(p));

        pts.add(centerPoint(rawPoints.get(numPoints - 1)));
        return pts;
    }

    private double[] calculateSegmentLengths(List<Vector3> pts, int segmentCount) {
        double[] lengths = new double[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            // The length of segment i is the straight distance between raw points i and i+1, not
            // the arc length of the spline.
            lengths[i] = pts.get(i + 2).distance(pts.get(i + 1));
        }
        return lengths;
    }

    private double calculateTotalLength(double[] segmentLengths) {
        double total = 0;
        for (double len : segmentLengths) total += len;
        return total;
    }

    private int estimateTotalSteps(double[] segmentLengths) {
        int total = 0;
        for (double len : segmentLengths) total += calculateSteps(len) + 1;
        return total;
    }

    private Vector3 centerPoint(Vector3 raw) {
        return raw.add(BLOCK_CENTER_OFFSET, BLOCK_CENTER_OFFSET, BLOCK_CENTER_OFFSET);
    }

    private int calculateSteps(double distance) {
        // The cast truncates: 0.33 blocks gives (int) 6.6 = 6 steps.
        return Math.max(MIN_STEPS, (int) (distance * STEPS_PER_BLOCK));
    }

    private CurvePoint createCurvePoint(double px, double py, double pz, double tx, double ty, double tz) {
        Vector3 normalizedTangent = normalizeTangent(tx, ty, tz);
        Vector3 perpendicular = computeHorizontalPerpendicular(normalizedTangent.getX(), normalizedTangent.getZ());
        return new CurvePoint(Vector3.at(px, py, pz), normalizedTangent, perpendicular);
    }

    /**
     * Tangents shorter than EPSILON are returned unscaled rather than divided by a near-zero
     * length.
     */
    private Vector3 normalizeTangent(double tx, double ty, double tz) {
        double tLength = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (tLength > EPSILON) {
            return Vector3.at(tx / tLength, ty / tLength, tz / tLength);
        }
        return Vector3.at(tx, ty, tz);
    }

    /**
     * Rotates the tangent's XZ projection 90 degrees about Y and normalises it. For example,
     * tangent (1, 0, 0) gives (0, 0, 1). A vertical tangent has no horizontal part and gets ZERO.
     */
    private Vector3 computeHorizontalPerpendicular(double ntx, double ntz) {
        double xzDist = Math.sqrt(ntx * ntx + ntz * ntz);
        if (xzDist > EPSILON) {
            return Vector3.at(-ntz / xzDist, 0, ntx / xzDist);
        }
        return Vector3.ZERO;
    }
}
