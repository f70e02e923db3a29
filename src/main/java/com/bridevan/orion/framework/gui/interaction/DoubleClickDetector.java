/*
 * Decides whether a click is the second of a pair on the same target key within a time window,
 * keeping the last key and timestamp on the player's GuiSession. Each call either consumes a
 * detected pair or records itself as the new first click.
 */
package com.bridevan.orion.framework.gui.interaction;

import com.bridevan.orion.framework.gui.session.GuiSession;
import com.google.inject.Singleton;

@Singleton
public class DoubleClickDetector {

    private static final long DEFAULT_THRESHOLD_MS = 300;

    public boolean isDoubleClick(GuiSession session, String targetKey, long thresholdMs) {
        // Null input returns false without touching the stored click state.
        if (session == null || targetKey == null)
            return false;

        long now = System.currentTimeMillis();
        long lastTime = session.getLastClickTime();
        String lastKey = session.getLastClickKey();

        // With the 300 ms default, a click on key A at 1000 ms is stored; another on A at 1250
        // gives 250 <= 300, so true; a third at 1400 finds no stored key and starts a new pair.
        boolean isDouble = lastKey != null &&
                lastKey.equals(targetKey) &&
                (now - lastTime <= thresholdMs);

        if (isDouble) {
            // Reset state after successful double combo
            session.setLastClickKey(null);
            session.setLastClickTime(0L);
        } else {
            // Store current click attempt
            session.setLastClickKey(targetKey);
            session.setLastClickTime(now);
        }

        return isDouble;
    }

    public boolean isDoubleClick(GuiSession session, String targetKey) {
        return isDoubleClick(session, targetKey, DEFAULT_THRESHOLD_MS);
    }
}
