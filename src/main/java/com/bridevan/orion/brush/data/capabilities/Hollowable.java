/*
 * Exposes one read/write flag for whether a brush is hollow.
 */
package com.bridevan.orion.brush.data.capabilities;

public interface Hollowable {
    boolean isHollow();

    void setHollow(boolean hollow);
}
