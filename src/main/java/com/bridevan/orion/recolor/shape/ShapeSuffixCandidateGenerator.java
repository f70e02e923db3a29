/*
 * Builds candidate block ids for a material in a given shape by joining the namespace prefix, the
 * base name and that shape's suffix. Glass panes get their own naming. Categories with no suffix
 * get an empty list, which the coverage scorer treats as not applicable and the variant resolver
 * treats as having no candidates.
 */
package com.bridevan.orion.recolor.shape;

import com.google.inject.Singleton;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@Singleton
public class ShapeSuffixCandidateGenerator {

    /**
     * Only the eleven categories put below have suffixes. FULL_BLOCK and GLASS_PANE are not among
     * them.
     */
    private static final Map<BlockShapeCategory, String> SUFFIX_BY_CATEGORY = new EnumMap<>(BlockShapeCategory.class);
    private static final List<String> ALL_SUFFIXES;

    static {
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.STAIRS, "_stairs");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.SLAB, "_slab");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.WALL, "_wall");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.FENCE, "_fence");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.FENCE_GATE, "_fence_gate");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.DOOR, "_door");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.TRAPDOOR, "_trapdoor");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.PRESSURE_PLATE, "_pressure_plate");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.BUTTON, "_button");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.CARPET, "_carpet");
        SUFFIX_BY_CATEGORY.put(BlockShapeCategory.LEAVES, "_leaves");
        // The copy is made after the map is filled. Because it is an EnumMap, the suffixes follow
        // the categories' declaration order.
        ALL_SUFFIXES = List.copyOf(SUFFIX_BY_CATEGORY.values());
    }

    public List<String> generateCandidates(BlockShapeCategory category, String namespacePrefix, String baseName) {
        if (category == BlockShapeCategory.GLASS_PANE) {
            // Example: base name glass gives the prefix plus glass_pane, and base name red gives
            // the prefix plus red_stained_glass_pane. The prefix is joined directly, so it must
            // carry its own separator.
            return "glass".equals(baseName) ? List.of(namespacePrefix + "glass_pane") : List.of(namespacePrefix + baseName + "_stained_glass_pane");
        }
        String suffix = SUFFIX_BY_CATEGORY.get(category);
        if (suffix == null) {
            return List.of();
        }
        return List.of(namespacePrefix + baseName + suffix);
    }

    public List<String> getAllSuffixes() {
        return ALL_SUFFIXES;
    }
}
