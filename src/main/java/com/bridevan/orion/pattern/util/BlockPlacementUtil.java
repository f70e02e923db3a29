package com.bridevan.orion.pattern.util;

import com.fastasyncworldedit.core.registry.state.PropertyKey;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

/**
 * Shared utilities for block placement operations.
 */
public final class BlockPlacementUtil {

    private BlockPlacementUtil() {
        // Utility class
    }

    /**
     * Places a double-height plant (tall grass, lilac, peony, etc.).
     *
     * @param extent The extent to place in
     * @param x World X coordinate
     * @param y World Y coordinate (bottom block)
     * @param z World Z coordinate
     * @param baseState The block state with appropriate properties (will set HALF automatically)
     * @return true if both halves were placed
     * @throws WorldEditException if placement fails
     */
    public static boolean placeDoublePlant(Extent extent, int x, int y, int z, BlockState baseState)
            throws WorldEditException {
        // Returns false and places nothing if the type has no HALF property or lacks "lower" or
        // "upper" values.
        BlockType type = baseState.getBlockType();
        
        // Check if this is actually a double-height plant
        if (!type.hasProperty(PropertyKey.HALF)) {
            return false;
        }
        
        // Get the half property values
        Object lowerProp = type.getProperty(PropertyKey.HALF).getValueFor("lower");
        // Both halves keep every other property of baseState, so they match in kind and
        // orientation. Only HALF differs.
        Object upperProp = type.getProperty(PropertyKey.HALF).getValueFor("upper");
        
        if (lowerProp == null || upperProp == null) {
            return false;
        }
        
        // Create lower block
        BlockState finalBottom = baseState.with(PropertyKey.HALF, lowerProp);
        
        // Create upper block  
        BlockState finalTop = baseState.with(PropertyKey.HALF, upperProp);
        
        // Place both parts
        extent.setBlock(x, y, z, finalBottom);
        // The lower half is written first, then the upper half one block above. Both overwrite
        // whatever was there.
        extent.setBlock(x, y + 1, z, finalTop);
        
        return true;
    }
}
