package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to toggle gravity.
 */
public interface Gravityable {
    boolean hasGravity();

    void setGravity(boolean gravity);
}
