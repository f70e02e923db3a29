package com.bridevan.orion.brush.data.capabilities;

/**
 * Exposes a uniform scale value.
 */
public interface Scalable {
    /**
     * This is a single value for all axes, unlike AxisScalable.
     */
    double getScale();

    void setScale(double scale);
}
