package com.bridevan.orion.brush.data.capabilities;

/**
 * Defines the capability to manage a named buffer and its index.
 */
public interface Bufferable {
    /**
     * Resolves the identifier of this instance's buffer.
     *
     * @return The buffer identifier, or null.
     */
    String getBufferId();

    /**
     * This accepts the same values the getter may return, including null.
     */
    void setBufferId(String bufferId);

    /**
     * Resolves the index of this buffer.
     *
     * @return The buffer index.
     */
    int getBufferIndex();

    void setBufferIndex(int bufferIndex);
}
