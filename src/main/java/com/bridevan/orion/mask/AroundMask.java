/*
 * Marks blocks that lie next to, but not on, a block recorded in a precomputed snapshot. The
 * constructor turns the radius into a flat list of neighbor offsets inside a sphere. test then
 * checks the block itself and each offset against a BitSet covering a box given by a minimum
 * corner and sizes, and any position outside that box counts as unmatched.
 */
package com.bridevan.orion.mask;

import com.sk89q.worldedit.function.mask.AbstractMask;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class AroundMask extends AbstractMask {

    /**
     * One bit per block in the box, in the layout getIndex computes; a set bit is a block the
     * inner mask matched.
     */
    private final BitSet snapshot;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    /**
     * Stored as dx, dy, dz triples; radius 1 gives only the 6 face neighbors (18 ints), and radius
     * 2 gives 32 neighbors.
     */
    private final int[] offsets;

    public AroundMask(BitSet snapshot, int radius,
                      int minX, int minY, int minZ,
                      int sizeX, int sizeY, int sizeZ) {
        this.snapshot = snapshot;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;

        // Precompute neighbor offsets within Euclidean radius sphere
        int radiusSq = radius * radius;
        List<Integer> offsetList = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int distXZ = dx * dx + dz * dz;
                for (int dy = -radius; dy <= radius; dy++) {
                    // The center is skipped so a block never counts as its own neighbor.
                    if (dx != 0 || dy != 0 || dz != 0) {
                        if (distXZ + dy * dy <= radiusSq) {
                            offsetList.add(dx);
                            offsetList.add(dy);
                            offsetList.add(dz);
                        }
                    }
                }
            }
        }

        this.offsets = new int[offsetList.size()];
        for (int i = 0; i < offsetList.size(); i++) {
            this.offsets[i] = offsetList.get(i);
        }
    }

    @Override
    public boolean test(BlockVector3 v) {
        int bx = v.x(), by = v.y(), bz = v.z();

        // Check if the center block itself is in the snapshot (reject it)
        if (bx >= minX && by >= minY && bz >= minZ
            && bx < minX + sizeX && by < minY + sizeY && bz < minZ + sizeZ) {
            // A block that is itself matched is rejected even when its neighbors match.
            if (snapshot.get(getIndex(bx, by, bz))) {
                return false;
            }
        }

        // Check if any neighbor in precomputed offsets is in the snapshot
        for (int i = 0; i < offsets.length; i += 3) {
            int x = bx + offsets[i];
            int y = by + offsets[i + 1];
            int z = bz + offsets[i + 2];

            if (x >= minX && y >= minY && z >= minZ
                && x < minX + sizeX && y < minY + sizeY && z < minZ + sizeZ) {
                if (snapshot.get(getIndex(x, y, z))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getIndex(int x, int y, int z) {
        // X varies fastest, then Z, then Y, as the parser's snapshot uses; with the minimum at the
        // origin, sizeX 4 and sizeZ 3, (1, 2, 1) maps to 1 + 4 + 24 = 29.
        return (x - minX) + (z - minZ) * sizeX + (y - minY) * sizeX * sizeZ;
    }

    @Override
    public AbstractMask copy() {
        // Returns this same instance instead of a new one; every field is final.
        return this;
    }
}
