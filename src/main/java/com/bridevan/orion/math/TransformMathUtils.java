/*
 * Math helpers for WorldEdit transforms used by brushes. calculateRotation builds a rotation from
 * the player's view and a stored matrix, sanitizeTransform snaps floating-point noise to whole
 * numbers, and TransformContext caches the result's basis vectors. The other helpers snap angles,
 * detect mirroring by the sign of the determinant, compute the block bounds of a transformed
 * region and decide when a rotation-mode change needs a matrix reset.
 */
package com.bridevan.orion.math;

import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.regions.Region;

import java.util.List;

public final class TransformMathUtils {

    private TransformMathUtils() {}

    /**
     * Axis-angle rotation by Rodrigues' formula, with the angle in degrees; axis must be unit
     * length or the result also scales. For axis (0,1,0) and 90°, c = 0 and s = 1, so (1,0,0) maps
     * to (0,0,-1).
     */
    public static AffineTransform createRotationTransform(Vector3 axis, double angle) {
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        double c1 = 1.0 - c;
        double x = axis.x(); double y = axis.y(); double z = axis.z();

        return new AffineTransform(
                c + x * x * c1, x * y * c1 - z * s, x * z * c1 + y * s, 0,
                y * x * c1 + z * s, c + y * y * c1, y * z * c1 - x * s, 0,
                z * x * c1 - y * s, z * y * c1 + x * s, c + z * z * c1, 0
        );
    }

    /**
     * Snaps to the nearest multiple of step only within threshold and otherwise returns the input
     * unnormalised. For -88 with step 90 and threshold 5, norm is 272, closest is 270 and 270 is
     * returned. For 40, closest is 0 and the difference is 40, so 40 is returned. Near 360 the
     * result can be 360 rather than 0.
     */
    public static float snapAngle(float angle, float step, float threshold) {
        float norm = angle % 360.0f;
        if (norm < 0) norm += 360.0f;
        float closest = Math.round(norm / step) * step;
        return (Math.abs(norm - closest) < threshold) ? closest : angle;
    }

    /**
     * Adds 360 only once and never takes a modulo before rounding, so it expects yaw of -360 or
     * more. For -10, 350 / 22.5 rounds to 16, and 360 % 360 gives 0. For 100, it rounds to sector
     * 4, giving 90.
     */
    public static float get16PointYaw(float yaw) {
        if (yaw < 0) yaw += 360.0f;
        int sector = Math.round(yaw / 22.5f);
        return (sector * 22.5f) % 360.0f;
    }

    /**
     * Can return 360 as well as 0, 90, 180 and 270: for 350, 350 / 90 rounds to 4, giving 360.
     */
    public static float getCardinalYaw(float yaw) {
        yaw %= 360.0f;
        if (yaw < 0) yaw += 360.0f;
        return Math.round(yaw / 90.0f) * 90.0f;
    }

    /**
     * Subtracts the image of the origin to remove translation, then takes the scalar triple
     * product (tX × tY) · tZ, which is the determinant of the linear part. A mirror such as a
     * scale of (-1,1,1) gives -1, so it returns true. A degenerate transform with determinant 0
     * returns false.
     */
    public static boolean isFlipped(Transform t) {
        if (t == null) return false;
        Vector3 origin = Vector3.at(0, 0, 0);
        Vector3 unitX = Vector3.at(1, 0, 0);
        Vector3 unitY = Vector3.at(0, 1, 0);
        Vector3 unitZ = Vector3.at(0, 0, 1);

        Vector3 tOrigin = t.apply(origin);
        Vector3 tX = t.apply(unitX).subtract(tOrigin);
        Vector3 tY = t.apply(unitY).subtract(tOrigin);
        Vector3 tZ = t.apply(unitZ).subtract(tOrigin);

        double crossX = tX.getY() * tY.getZ() - tX.getZ() * tY.getY();
        double crossY = tX.getZ() * tY.getX() - tX.getX() * tY.getZ();
        double crossZ = tX.getX() * tY.getY() - tX.getY() * tY.getX();
        double det = crossX * tZ.getX() + crossY * tZ.getY() + crossZ * tZ.getZ();
        return det < -0.0001;
    }

    /**
     * Turns floating-point residue into exact integers: cos(90°) comes out near 6e-17 and becomes
     * 0, while 0.5 is kept as it is.
     */
    private static double clean(double value) {
        long rounded = Math.round(value);
        if (Math.abs(value - rounded) < 1e-9) return rounded;
        return value;
    }

    /**
     * Rebuilds the matrix from the images of the unit vectors, which become the columns, with the
     * origin's image as the translation column. Every entry is passed through clean. A null
     * transform yields the identity.
     */
    public static AffineTransform sanitizeTransform(Transform t) {
        if (t == null) return new AffineTransform();

        Vector3 origin = t.apply(Vector3.at(0, 0, 0));
        Vector3 vX = t.apply(Vector3.at(1, 0, 0)).subtract(origin);
        Vector3 vY = t.apply(Vector3.at(0, 1, 0)).subtract(origin);
        Vector3 vZ = t.apply(Vector3.at(0, 0, 1)).subtract(origin);

        double m00 = clean(vX.getX()), m01 = clean(vY.getX()), m02 = clean(vZ.getX()), m03 = clean(origin.getX());
        double m10 = clean(vX.getY()), m11 = clean(vY.getY()), m12 = clean(vZ.getY()), m13 = clean(origin.getY());
        double m20 = clean(vX.getZ()), m21 = clean(vY.getZ()), m22 = clean(vZ.getZ()), m23 = clean(origin.getZ());

        return new AffineTransform(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23);
    }

    /**
     * Caches the linear part as mRowCol, where each column is the image of one unit vector, so
     * per-block code can rotate without calling apply. The origin is not subtracted, so these
     * values equal the basis images only for transforms without translation, as calculateRotation
     * produces.
     */
    public static class TransformContext {
        public final double m00, m10, m20; public final double m01, m11, m21; public final double m02, m12, m22;
        public final boolean doRotate; public final AffineTransform affine;

        public TransformContext(AffineTransform t, boolean doRotate) {
            this.affine = t;
            this.doRotate = doRotate;
            Vector3 vX = t.apply(Vector3.at(1, 0, 0));
            Vector3 vY = t.apply(Vector3.at(0, 1, 0));
            Vector3 vZ = t.apply(Vector3.at(0, 0, 1));

            this.m00 = vX.getX(); this.m10 = vX.getY(); this.m20 = vX.getZ();
            this.m01 = vY.getX(); this.m11 = vY.getY(); this.m21 = vY.getZ();
            this.m02 = vZ.getX(); this.m12 = vZ.getY(); this.m22 = vZ.getZ();
        }
    }

    /**
     * In angle mode, the player's yaw and negated pitch are combined into a view rotation and
     * merged with the stored matrix. Otherwise only the stored matrix is used, or the identity if
     * it is null or not length 9. doRotate is true in angle mode, or when the stored matrix
     * differs from the identity by more than 0.01 in any entry.
     */
    public static TransformContext calculateRotation(float playerYaw, float playerPitch, boolean angleMode, double[] rotMatrix) {
        AffineTransform viewTransform = new AffineTransform();

        if (angleMode) {
            AffineTransform yawRot = new AffineTransform().rotateY(playerYaw);
            AffineTransform pitchRot = new AffineTransform().rotateX(-playerPitch);
            viewTransform = pitchRot.combine(yawRot);
        }

        AffineTransform manualTransform = new AffineTransform();
        boolean hasManualRotation = false;
        if (rotMatrix != null && rotMatrix.length == 9) {
            manualTransform = new AffineTransform(rotMatrix);
            hasManualRotation = !isIdentityMatrix(rotMatrix);
        }

        // Sanitising here makes the cached TransformContext entries exact 0 or ±1 for right-angle
        // rotations.
        AffineTransform finalTransform = sanitizeTransform(angleMode ? viewTransform.combine(manualTransform) : manualTransform);
        boolean doRotate = angleMode || hasManualRotation;
        return new TransformContext(finalTransform, doRotate);
    }

    public static boolean isIdentityMatrix(double[] m) {
        // Null or wrongly sized arrays count as not the identity.
        if (m == null || m.length != 9) return false;
        return Math.abs(m[0] - 1) < 0.01 && Math.abs(m[1]) < 0.01 && Math.abs(m[2]) < 0.01 &&
                Math.abs(m[3]) < 0.01 && Math.abs(m[4] - 1) < 0.01 && Math.abs(m[5]) < 0.01 &&
                Math.abs(m[6]) < 0.01 && Math.abs(m[7]) < 0.01 && Math.abs(m[8] - 1) < 0.01;
    }

    /**
     * Transforms the eight corners of the region's min/max box and takes the extremes. This gives
     * the bounds of that box, not of the region's exact shape.
     */
    public static BlockVector3[] calculateTransformedBounds(Region region, Transform transform) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();

        List<Vector3> corners = List.of(
                Vector3.at(min.getX(), min.getY(), min.getZ()), Vector3.at(max.getX(), min.getY(), min.getZ()),
                Vector3.at(min.getX(), max.getY(), min.getZ()), Vector3.at(min.getX(), min.getY(), max.getZ()),
                Vector3.at(max.getX(), max.getY(), min.getZ()), Vector3.at(max.getX(), min.getY(), max.getZ()),
                Vector3.at(min.getX(), max.getY(), max.getZ()), Vector3.at(max.getX(), max.getY(), max.getZ())
        );

        // Starts the maximums at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest
        // positive double and would break all-negative coordinates.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for(Vector3 corner : corners) {
            Vector3 tCorner = transform.apply(corner);
            minX = Math.min(minX, tCorner.getX()); minY = Math.min(minY, tCorner.getY()); minZ = Math.min(minZ, tCorner.getZ());
            maxX = Math.max(maxX, tCorner.getX()); maxY = Math.max(maxY, tCorner.getY()); maxZ = Math.max(maxZ, tCorner.getZ());
        }

        // The 1e-5 nudge absorbs rotation round-off before floor and ceil. A maxX of 5.0000001
        // ceils to 5 rather than 6, and a minX of -2.9999999 floors to -3.
        BlockVector3 tMin = BlockVector3.at((int) Math.floor(minX + 0.00001), (int) Math.floor(minY + 0.00001), (int) Math.floor(minZ + 0.00001));
        BlockVector3 tMax = BlockVector3.at((int) Math.ceil(maxX - 0.00001), (int) Math.ceil(maxY - 0.00001), (int) Math.ceil(maxZ - 0.00001));
        return new BlockVector3[]{tMin, tMax};
    }

    public static boolean requiresMatrixReset(BrushRotationMode oldMode, BrushRotationMode newMode) {
        // A null mode counts as OFF.
        if (oldMode == null) oldMode = BrushRotationMode.OFF;
        if (newMode == null) newMode = BrushRotationMode.OFF;

        // Only VIEW and SIXTEEN count as rotation for the old mode, while ANGLE and RANDOM also
        // count for the new mode. OFF to ANGLE gives false against true, so it resets. VIEW to
        // RANDOM gives true against true, so it does not. ANGLE to OFF gives false against false,
        // so it does not.
        boolean wasRotationMode = (oldMode == BrushRotationMode.VIEW || oldMode == BrushRotationMode.SIXTEEN);
        boolean isNowGridMode = (newMode == BrushRotationMode.VIEW || newMode == BrushRotationMode.SIXTEEN || newMode == BrushRotationMode.RANDOM);
        boolean isNowRotationAny = isNowGridMode || (newMode == BrushRotationMode.ANGLE);

        return wasRotationMode != isNowRotationAny;
    }
}
