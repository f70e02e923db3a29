package com.bridevan.orion.region.centervertical;

import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Service for generating vertical column at center.
 */
@Singleton
public class CenterVerticalGenerationService {

    /**
     * Sets blocks in a vertical column at the center of the region.
     *
     * @throws WorldEditException on WorldEdit error
     */
    public int fillColumn(Region region, Pattern pattern, EditSession session) throws WorldEditException {
        // count includes only the setBlock calls that report a change. The column spans the whole
        // Y range, from minY to maxY inclusive, at the center X and Z of the region.
        int count = 0;
        int centerX = region.getCenter().getBlockX();
        int centerZ = region.getCenter().getBlockZ();

        int minY = region.getMinimumPoint().getBlockY();
        int maxY = region.getMaximumPoint().getBlockY();

        for (int y = minY; y <= maxY; y++) {
            if (session.setBlock(BlockVector3.at(centerX, y, centerZ), pattern)) {
                count++;
            }
        }

        return count;
    }
}
