/*
 * Places a flat circular layer of a pattern through a WorldEdit edit session and returns how many
 * blocks the session reports as set.
 */
package com.bridevan.orion.generation.platform;

import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

@Singleton
public class PlatformGenerationService {

    /**
     * Fills a one-block-thick disc at the centre's height: every column within the radius.
     * A pattern that did not parse arrives as null and is refused.
     */
    public int fillPlatform(BlockVector3 center, int radius, Pattern pattern, EditSession session) throws WorldEditException {
        if (pattern == null) {
            throw new IllegalArgumentException("Invalid pattern");
        }
        int count = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A column counts when dx*dx + dz*dz <= radius*radius, so radius 2 covers 13
                // columns (5 at dx 0, 3 at each dx ±1, 1 at each dx ±2). setBlock is only called
                // inside the circle, and a negative radius runs no loop and returns 0.
                if (dx * dx + dz * dz <= radius * radius && session.setBlock(center.add(dx, 0, dz), pattern)) {
                    count++;
                }
            }
        }
        return count;
    }
}
