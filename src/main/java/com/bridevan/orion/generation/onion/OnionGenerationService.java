/*
 * Fills the blocks of a region that fall inside an OnionShape sized to that region's dimensions,
 * and returns how many blocks were actually changed.
 */
package com.bridevan.orion.generation.onion;

import com.bridevan.orion.math.shapes.OnionShape;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Service handling the logic of generating an onion bulb shape.
 */
@Singleton
public class OnionGenerationService {

    /**
     * Fills an onion-bulb shape using the math {@link OnionShape}.
     */
    public int fillOnion(Region region, Pattern pattern, EditSession session) throws WorldEditException {
        BlockVector3 min = region.getMinimumPoint();
        double width = region.getWidth();
        double height = region.getHeight();
        double length = region.getLength();
        // The half-block offset measures block positions from the region's middle: with min X 10
        // and width 4 the centre is 11.5, so blocks 10 to 13 map to -1.5 to 1.5.
        double centerX = min.getX() + width / 2.0 - 0.5;
        double centerZ = min.getZ() + length / 2.0 - 0.5;
        // Y is measured from the bottom layer rather than the middle, so local Y runs from 0 up to
        // height - 1.
        double minY = min.getY();

        OnionShape shape = new OnionShape(width, height, length);
        int count = 0;

        for (BlockVector3 v : region) {
            double localX = v.getX() - centerX;
            double localY = v.getY() - minY;
            double localZ = v.getZ() - centerZ;

            if (shape.isInside(localX, localY, localZ, null)) {
                // Only blocks that setBlock reports as changed are counted, so the result can be
                // lower than the number of points inside the shape.
                if (session.setBlock(v, pattern)) {
                    count++;
                }
            }
        }

        return count;
    }
}
