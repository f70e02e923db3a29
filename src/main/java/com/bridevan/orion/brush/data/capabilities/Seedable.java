package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines whether a random seed is used.
 */
public interface Seedable {
    /**
     * When false, implementations are expected to use a fixed seed.
     */
    boolean isRandomSeed();

    void setRandomSeed(boolean randomSeed);
}
