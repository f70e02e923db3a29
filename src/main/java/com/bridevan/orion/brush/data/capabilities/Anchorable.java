package com.bridevan.orion.brush.data.capabilities;

import java.util.List;

/**
 * Capability interface exposing anchor modes and anchor offsets.
 */
public interface Anchorable {
    String getAnchorMode();

    void setAnchorMode(String mode);

    int getAnchorOffset();

    void setAnchorOffset(int offset);

    List<String> getAvailableAnchorModes();

    /**
     * Cycles the currently active anchor mode to the next available one.
     */
    default void cycleNextAnchorMode() {
        List<String> available = getAvailableAnchorModes();
        // With nothing to cycle, the current mode is left unchanged.
        if (available == null || available.isEmpty()) {
            return;
        }
        String current = getAnchorMode();
        int currentIndex = available.indexOf(current);
        // A mode missing from the list, including null, resets to the first mode instead of
        // advancing.
        if (currentIndex == -1) {
            setAnchorMode(available.get(0));
            return;
        }
        // The modulo wraps the last mode back to the first. With one mode, it stays put.
        int nextIndex = (currentIndex + 1) % available.size();
        setAnchorMode(available.get(nextIndex));
    }
}
