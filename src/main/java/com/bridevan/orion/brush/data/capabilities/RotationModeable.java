/*
 * Stores a rotation mode and its set of supported modes, and steps to the next supported mode in
 * enum declaration order, wrapping around.
 */
package com.bridevan.orion.brush.data.capabilities;

import com.bridevan.orion.brush.data.enums.BrushRotationMode;

import java.util.Set;

/**
 * Capability interface exposing brush rotation modes.
 */
public interface RotationModeable {
    BrushRotationMode getRotationMode();

    void setRotationMode(BrushRotationMode mode);

    Set<BrushRotationMode> getAvailableRotationModes();

    /**
     * Steps the rotation mode forward to the next available mode.
     */
    default void cycleNextRotationMode() {
        Set<BrushRotationMode> available = getAvailableRotationModes();
        if (available == null || available.isEmpty()) {
            return;
        }
        BrushRotationMode current = getRotationMode();
        BrushRotationMode[] vals = BrushRotationMode.values();
        // A null current mode is treated as the first constant.
        int currentOrd = current != null ? current.ordinal() : 0;
        // Offsets 1 through length reach every constant once and end on the current one, so a set
        // holding only the current mode leaves it unchanged.
        for (int i = 1; i <= vals.length; i++) {
            BrushRotationMode nextMode = vals[(currentOrd + i) % vals.length];
            if (available.contains(nextMode)) {
                setRotationMode(nextMode);
                return;
            }
        }
    }
}
