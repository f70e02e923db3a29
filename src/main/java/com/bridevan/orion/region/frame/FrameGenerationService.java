/*
 * Sets each block of a region that lies on at least two faces of its bounding box and returns how
 * many setBlock calls returned true.
 */
package com.bridevan.orion.region.frame;

import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Service for generating frame (edge) blocks.
 */
@Singleton
public class FrameGenerationService {

    /**
     * Sets blocks at region edges on 2+ axes.
     *
     * @throws WorldEditException on WorldEdit error
     */
    public int fillFrame(Region region, Pattern pattern, EditSession session) throws WorldEditException {
        int count = 0;
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();

        // Walks every block of the region, so the cost grows with volume even though only edge
        // blocks are set.
        for (BlockVector3 v : region) {
            if (isFrameEdge(v, min, max)) {
                if (session.setBlock(v, pattern)) {
                    count++;
                }
            }
        }

        return count;
    }

    private boolean isFrameEdge(BlockVector3 v, BlockVector3 min, BlockVector3 max) {
        int x = v.getBlockX();
        int y = v.getBlockY();
        int z = v.getBlockZ();

        boolean onX = x == min.getBlockX() || x == max.getBlockX();
        boolean onY = y == min.getBlockY() || y == max.getBlockY();
        boolean onZ = z == min.getBlockZ() || z == max.getBlockZ();

        // For a region from 0,0,0 to 4,4,4, the block 0,0,2 touches the x and y faces and counts,
        // while 0,2,2 touches only x and is skipped. In a 5x1x5 slab every block is on a y face,
        // so only its outer ring is set.
        int facesTouching = (onX ? 1 : 0) + (onY ? 1 : 0) + (onZ ? 1 : 0);
        return facesTouching >= 2;
    }
}
