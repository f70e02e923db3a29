package com.bridevan.orion.recolor.palette;

import com.google.inject.Singleton;

import java.util.List;

/**
 * Selects the anchor dominant-color group used by the harmony preview flow.
 *
 * <p>The anchor is either the most frequent chromatic group in a selection or,
 * when every detected group is grayscale, the most frequent group overall.
 */
@Singleton
public class DominantGroupAnchorSelector {

    private static final double ACHROMATIC_SATURATION_THRESHOLD = 0.05D;

    /**
     * Expects groups heaviest first, as extract returns them, so findFirst yields the most
     * frequent chromatic group. An empty list throws from groups.get(0).
     */
    public DominantColorGroup selectAnchor(List<DominantColorGroup> groups) {
        return groups.stream()
            .filter(this::isChromatic)
            .findFirst()
            .orElseGet(() -> groups.get(0));
    }

    public boolean isChromatic(DominantColorGroup group) {
        return group.representativeHsl().saturation() >= ACHROMATIC_SATURATION_THRESHOLD;
    }

    public boolean isAchromatic(DominantColorGroup group) {
        return !isChromatic(group);
    }
}
