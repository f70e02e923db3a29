package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the interface for brushes that support a construct mode.
 */
public interface Constructable {
    /**
     * Checks whether construct mode is enabled.
     *
     * @return true if construct mode is enabled
     */
    boolean isConstructMode();

    /**
     * Sets whether construct mode is enabled.
     *
     * @param constructMode True to enable construct mode
     */
    void setConstructMode(boolean constructMode);
}
