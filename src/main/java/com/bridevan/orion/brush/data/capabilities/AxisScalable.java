package com.bridevan.orion.brush.data.capabilities;

/**
 * Capability interface exposing independent per-axis scale values.
 */
public interface AxisScalable {
    /**
     * Interface fields are implicitly public static final, so every implementer sees the same
     * value.
     */
    double PROCEDURAL_LIMIT = 10.0;

    double getScaleX();

    void setScaleX(double scaleX);

    double getScaleY();

    void setScaleY(double scaleY);

    double getScaleZ();

    void setScaleZ(double scaleZ);

    /**
     * Updates the scale of the specified axis.
     *
     * @param axis      The axis to update.
     * @param direction The step direction.
     * @return The updated scale value.
     */
    double updateAxisScale(String axis, double direction);
}
