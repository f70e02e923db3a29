/*
 * Getter and setter pairs hold how constructs are scaled and rotated: whether scaling follows the
 * radius, a multiplier, separate X, Y and Z factors, and a rotation matrix passed as a flat double
 * array.
 */
package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the scale and rotation settings applied to constructs.
 */
public interface ConstructTransformable {
    boolean isConstructScaleByRadius();

    void setConstructScaleByRadius(boolean scaleByRadius);

    double getConstructScaleMultiplier();

    void setConstructScaleMultiplier(double multiplier);

    double getConstructScaleX();

    void setConstructScaleX(double scaleX);

    double getConstructScaleY();

    void setConstructScaleY(double scaleY);

    double getConstructScaleZ();

    void setConstructScaleZ(double scaleZ);

    double[] getConstructRotationMatrix();

    void setConstructRotationMatrix(double[] rotationMatrix);
}
