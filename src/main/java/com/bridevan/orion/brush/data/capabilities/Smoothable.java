package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to execute smoothing passes.
 */
public interface Smoothable {
    /**
     * The pass count is an int, and no bounds are enforced by this interface.
     */
    int getSmoothIterations();

    void setSmoothIterations(int smoothIterations);
}
