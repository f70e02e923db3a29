package com.bridevan.orion.brush.data.capabilities;

/**
 * Generic interface for any tool holding a rotation matrix.
 */
public interface Rotatable {
    /**
     * The matrix is a flat array whose size and layout are set by implementations.
     */
    double[] getRotationMatrix();

    void setRotationMatrix(double[] rotationMatrix);
}
