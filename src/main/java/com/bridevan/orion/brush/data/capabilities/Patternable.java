package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to apply a material pattern during block placement.
 */
public interface Patternable {
    /**
     * The pattern is a raw string; this interface does no parsing or validation.
     */
    String getPattern();

    void setPattern(String pattern);
}
