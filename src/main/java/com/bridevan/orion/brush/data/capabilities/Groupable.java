package com.bridevan.orion.brush.data.capabilities;

import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Capability interface supporting material group selection.
 */
public interface Groupable {
    String getRawActiveGroup();

    void setRawActiveGroup(String rawActiveGroup);

    Set<String> getSelectedGroups();

    /**
     * Determines the active material group. Picks a random selected group if any are
     * selected, otherwise returns the raw active group.
     *
     * @return Active material group name.
     */
    default String getActiveGroup() {
        // With no selection the raw group is returned unchanged, which may be null.
        Set<String> selected = getSelectedGroups();
        if (selected == null || selected.isEmpty()) {
            return getRawActiveGroup();
        }
        // This picks uniformly by walking the set, so each call may return a different group.
        int targetIndex = ThreadLocalRandom.current().nextInt(selected.size());
        int index = 0;
        for (String group : selected) {
            if (index++ == targetIndex) {
                return group;
            }
        }
        // This is reached only if iteration yields fewer elements than size() reported.
        return getRawActiveGroup();
    }

    /**
     * Sets the active material group.
     *
     * @param name Name of the new active material group.
     */
    default void setActiveGroup(String name) {
        // Only the raw group is set. While any groups are selected, getActiveGroup ignores it.
        setRawActiveGroup(name);
    }

    /**
     * Toggles whether the given group is selected.
     *
     * @param name Group name to toggle.
     */
    default void toggleSelectedGroup(String name) {
        // This assumes a non-null, mutable set, because toggling changes it in place.
        Set<String> selected = getSelectedGroups();
        if (selected.contains(name)) {
            selected.remove(name);
        } else {
            selected.add(name);
        }
    }

    /**
     * Clears all selected groups.
     */
    default void clearSelectedGroups() {
        // The set is cleared in place, so it must be mutable.
        getSelectedGroups().clear();
    }
}
