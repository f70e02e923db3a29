package com.bridevan.orion.brush.data.capabilities;

import com.bridevan.orion.brush.data.enums.ConnectivityMode;

/**
 * Generic interface for a brush that can be configured to restrict its action
 * to a specific contiguous region of blocks.
 */
public interface FloodFillable {
    /**
     * Checks if the flood-fill limitation is enabled.
     *
     * @return true if flood fill is enabled
     */
    boolean isFloodFillEnabled();

    /**
     * This enables or disables the contiguous-region restriction.
     */
    void setFloodFillEnabled(boolean enabled);

    /**
     * Checks if exact selection is enabled.
     *
     * @return true if exact selection is enabled
     */
    boolean isExactSelection();

    void setExactSelection(boolean exact);

    ConnectivityMode getConnectivityMode();

    void setConnectivityMode(ConnectivityMode mode);

    /**
     * The gap is a plain int, and no bounds are enforced by this interface.
     */
    int getConnectivityGap();

    void setConnectivityGap(int gap);
}
