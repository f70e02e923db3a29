package com.bridevan.orion.recolor.core;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

/**
 * Represents a complete WorldEdit selection target for recoloring operations.
 *
 * @param world  The world associated with the selection.
 * @param region The geometric area within which blocks will be recolored.
 */
public record RecolorSelection(World world, Region region) {
}
