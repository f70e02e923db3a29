/*
 * Applies one step of a camera-relative rotation to a stored 3x3 rotation matrix. The player's yaw
 * is reduced to a quadrant, which picks the world axis and sign for the requested action. That
 * delta rotation is combined with the current matrix, and the linear part of the result is
 * returned as nine row-major values.
 */
package com.bridevan.orion.math;

import com.sk89q.worldedit.math.transform.AffineTransform;

public class CameraRotationUtils {

    public static double[] calculateCameraSpaceRotation(double[] currentMatrix, float playerYaw, String action, int delta) {
        AffineTransform current = new AffineTransform();
        // A null matrix or one whose length is not 9 starts from the identity, so the first step
        // builds a fresh matrix.
        if (currentMatrix != null && currentMatrix.length == 9) {
            current = new AffineTransform(currentMatrix);
        }

        AffineTransform deltaRot = new AffineTransform();
        // Normalises yaw into [0, 360) before the quadrant tests, since Java's % keeps the sign:
        // -90 becomes 270, which counts as looking east.
        float yaw = playerYaw % 360;
        if (yaw < 0) yaw += 360;

        // Any action other than YAW, PITCH or ROLL leaves deltaRot as the identity, so the current
        // matrix comes back unchanged.
        if (action.equalsIgnoreCase("YAW")) {
            deltaRot = deltaRot.rotateY(delta);
        } else {
            // Determine camera direction cardinal
            boolean isLookingSouth = (yaw >= 315 || yaw < 45);
            boolean isLookingWest = (yaw >= 45 && yaw < 135);
            boolean isLookingNorth = (yaw >= 135 && yaw < 225);
            boolean isLookingEast = (yaw >= 225 && yaw < 315);

            if (action.equalsIgnoreCase("PITCH")) {
                if (isLookingSouth || isLookingNorth) {
                    // Looking north flips the sign so the pitch keeps the same on-screen
                    // direction: a delta of 15 becomes rotateX(-15) facing north and rotateX(15)
                    // facing south.
                    int sign = isLookingNorth ? -1 : 1;
                    deltaRot = deltaRot.rotateX(delta * sign);
                } else {
                    int sign = isLookingEast ? -1 : 1;
                    deltaRot = deltaRot.rotateZ(delta * sign);
                }
            } else if (action.equalsIgnoreCase("ROLL")) {
                if (isLookingSouth || isLookingNorth) {
                    int sign = isLookingNorth ? -1 : 1;
                    deltaRot = deltaRot.rotateZ(delta * sign);
                } else {
                    int sign = isLookingWest ? -1 : 1;
                    deltaRot = deltaRot.rotateX(delta * sign);
                }
            }
        }

        AffineTransform result = deltaRot.combine(current);
        double[] c = result.coefficients();

        // coefficients() is a row-major 3x4 array with translation at indices 3, 7 and 11.
        // Skipping those three leaves the 3x3 rotation in the same nine-value layout this method
        // accepts as input.
        return new double[]{c[0], c[1], c[2], c[4], c[5], c[6], c[8], c[9], c[10]};
    }
}
