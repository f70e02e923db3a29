package com.bridevan.orion.brush.data.capabilities;

/**
 * Capability interface defining per-axis size values to support non-uniform shapes.
 */
public interface AxisSizeable {
    /**
     * X, Y and Z are separate values. updateAxisSize picks among them by a string axis name.
     */
    double getSizeX();

    void setSizeX(double sizeX);

    double getSizeY();

    void setSizeY(double sizeY);

    double getSizeZ();

    void setSizeZ(double sizeZ);

    /**
     * Updates the size of the specified axis.
     *
     * @param axis      Target axis identifier.
     * @param direction The step direction.
     * @return Updated axis size value.
     */
    double updateAxisSize(String axis, double direction);
}
