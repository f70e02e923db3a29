/*
 * Exposes one read/write flag for whether a brush uses angle mode.
 */
package com.bridevan.orion.brush.data.capabilities;

public interface AngleModeable {
    boolean isAngleMode();

    void setAngleMode(boolean angleMode);
}
