package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to expose a smear depth.
 */
public interface Smearable {
    /**
     * The depth is an int, and no bounds are enforced by this interface.
     */
    int getSmearDepth();

    void setSmearDepth(int smearDepth);
}
