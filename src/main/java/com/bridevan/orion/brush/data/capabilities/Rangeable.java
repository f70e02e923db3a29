package com.bridevan.orion.brush.data.capabilities;

/**
 * Capability interface exposing a targeting range.
 */
public interface Rangeable {
    /**
     * The range is an int, and no bounds are enforced by this interface.
     */
    int getRange();

    void setRange(int range);
}
