package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to apply a source mask.
 */
public interface SourceMaskable {
    /**
     * The source mask is a raw string; this interface does no parsing or validation.
     */
    String getSourceMask();

    void setSourceMask(String mask);
}
