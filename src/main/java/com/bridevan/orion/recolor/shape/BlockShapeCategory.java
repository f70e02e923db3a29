package com.bridevan.orion.recolor.shape;

public enum BlockShapeCategory {
    STAIRS,
    SLAB,
    WALL,
    FENCE,
    FENCE_GATE,
    DOOR,
    TRAPDOOR,
    PRESSURE_PLATE,
    BUTTON,
    LOG,
    CARPET,
    CHAIN,
    LANTERN,
    LEAVES,
    GLASS_PANE,
    RAIL,
    BARS,
    SAPLING,
    SHELF,
    CROP,
    /** Blocks from the flower pots tag. */
    POTTED,
    /**
     * Thin foliage and growth blocks registered explicitly: glow lichen,
     * big dripleaf and its stem, small dripleaf and chorus flower.
     */
    THIN_FOLIAGE,
    /**
     * These two are only assigned by geometry, and only to types that no tag or explicit list has
     * claimed.
     */
    NON_CUBE_OTHER,
    FULL_BLOCK
}
