package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to expose a size property.
 */
public interface Sizeable {
    /**
     * This is one uniform size, unlike the per-axis AxisSizeable.
     */
    double getSize();

    void setSize(double size);
}
