package com.bridevan.orion.pattern.util;

import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.Set;

/**
 * Block type sets and checks for vegetation surface placement.
 * Use {@link #isFieldSurface(BlockType)} for flower fields, {@link #isFloraSurface(BlockType)} for general flora.
 */
public final class BlockTagsUtil {

    /**
     * Set.of rejects duplicate entries when the class loads, so each list must stay free of
     * repeats. FLORA_SURFACES repeats every FIELD_SURFACES entry, so add new field surfaces to
     * both.
     */
    private BlockTagsUtil() {}

    // Blocks suitable as a base for flower fields (Grass/Moss/Green Terracotta/Wool)
    public static final Set<BlockType> FIELD_SURFACES = Set.of(
            BlockTypes.GRASS_BLOCK,
            BlockTypes.MOSS_BLOCK,
            BlockTypes.GREEN_WOOL,
            BlockTypes.GREEN_TERRACOTTA,
            BlockTypes.LIME_TERRACOTTA,
            BlockTypes.GREEN_CONCRETE_POWDER
    );

    // Blocks suitable for general flora (Grass + Dirt + Sand + Terracotta)
    public static final Set<BlockType> FLORA_SURFACES = Set.of(
            BlockTypes.GRASS_BLOCK,
            BlockTypes.MOSS_BLOCK,
            BlockTypes.GREEN_WOOL,
            BlockTypes.GREEN_TERRACOTTA,
            BlockTypes.LIME_TERRACOTTA,
            BlockTypes.GREEN_CONCRETE_POWDER,
            BlockTypes.DIRT,
            BlockTypes.COARSE_DIRT,
            BlockTypes.PODZOL,
            BlockTypes.SAND,
            BlockTypes.RED_SAND,
            BlockTypes.TERRACOTTA,
            BlockTypes.BROWN_TERRACOTTA
    );

    /**
     * Set.of sets throw NullPointerException on contains(null), so the type must not be null.
     */
    public static boolean isFieldSurface(BlockType type) {
        return FIELD_SURFACES.contains(type);
    }

    public static boolean isFloraSurface(BlockType type) {
        return FLORA_SURFACES.contains(type);
    }
}
