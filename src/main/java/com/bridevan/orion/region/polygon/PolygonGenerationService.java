/*
 * Fills the blocks of a selection that lie inside a polygon prism and returns how many were
 * changed. The shape is sized to the region's width and length and takes its vertex count and
 * hollow flag from the settings. Each block position is shifted into shape-local coordinates, with
 * the horizontal centre of the region and its floor as the origin. The block is then tested
 * against the signed-distance shape, and any block inside is set from the pattern.
 */
package com.bridevan.orion.region.polygon;

import com.bridevan.orion.math.SDF;
import com.bridevan.orion.math.shapes.PolygonShape;
import com.bridevan.orion.region.RegionParser;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

@Singleton
public class PolygonGenerationService {

    public int fillPolygon(Region region, RegionParser.PolygonSettings settings, EditSession session) throws WorldEditException {
        PolygonShape shape = buildPolygonShape(region, settings);

        BlockVector3 min = region.getMinimumPoint();
        // The half-block shift puts the centre on block coordinates. If min x is 10 and the width
        // is 5, the centre is 10 + 2.5 - 0.5 = 12, the middle of 10..14. With a width of 4 it
        // becomes 11.5, between the two middle blocks.
        double centerX = min.getX() + region.getWidth() / 2.0 - 0.5;
        double centerZ = min.getZ() + region.getLength() / 2.0 - 0.5;
        // Y is measured from the region floor rather than its middle, so local Y starts at 0 on
        // the lowest layer.
        double minY = min.getY();

        return generateSDF(
                session,
                region,
                settings.pattern(),
                shape,
                centerX,
                minY,
                centerZ
        );
    }

    private PolygonShape buildPolygonShape(Region region, RegionParser.PolygonSettings settings) {
        return new PolygonShape(
                region.getWidth(),
                region.getLength(),
                settings.vertices(),
                settings.hollow()
        );
    }

    private int generateSDF(
            EditSession session,
            Region region,
            Pattern pattern,
            SDF shape,
            double originX,
            double originY,
            double originZ
    ) throws WorldEditException {
        int count = 0;
        // Every block of the region is visited, so the cost grows with the selection's volume.
        for (BlockVector3 v : region) {
            if (isPointInsideSdf(shape, v, originX, originY, originZ)) {
                // Only placements that setBlock reports as successful are counted.
                if (session.setBlock(v, pattern)) count++;
            }
        }
        return count;
    }

    private boolean isPointInsideSdf(SDF shape, BlockVector3 v, double originX, double originY, double originZ) {
        double localX = v.getX() - originX;
        double localY = v.getY() - originY;
        double localZ = v.getZ() - originZ;

        return shape.isInside(localX, localY, localZ, null);
    }
}
