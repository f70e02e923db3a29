package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to apply a mask to a brush operation.
 */
public interface Maskable {
    /**
     * The mask is a raw string; this interface does no parsing or validation.
     */
    String getMask();

    /**
     * Sets the mask.
     *
     * @param mask The mask definition.
     */
    void setMask(String mask);
}
