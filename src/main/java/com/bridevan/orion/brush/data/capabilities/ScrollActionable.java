/*
 * Holds the current scroll action and the set of active actions, and cycles to the next active
 * action in enum declaration order.
 */
package com.bridevan.orion.brush.data.capabilities;

import com.bridevan.orion.brush.data.enums.ScrollAction;

import java.util.Set;

/**
 * Capability interface exposing scroll actions.
 */
public interface ScrollActionable {
    ScrollAction getCurrentScrollAction();

    void setCurrentScrollAction(ScrollAction action);

    Set<ScrollAction> getActiveScrollActions();

    /**
     * Switches the current scroll action to the next active one.
     */
    default void cycleNextScrollAction() {
        Set<ScrollAction> active = getActiveScrollActions();
        if (active == null || active.isEmpty()) {
            return;
        }
        ScrollAction current = getCurrentScrollAction();
        ScrollAction[] vals = ScrollAction.values();
        // A null current action starts the scan as if the first constant were current.
        int currentOrd = current != null ? current.ordinal() : 0;
        for (int i = 1; i <= vals.length; i++) {
            // The modulo wraps past the last constant: with constants A, B, C, current C and
            // active {A, B}, offset 1 picks A.
            ScrollAction nextAction = vals[(currentOrd + i) % vals.length];
            if (active.contains(nextAction)) {
                setCurrentScrollAction(nextAction);
                return;
            }
        }
    }
}
