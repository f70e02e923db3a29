/*
 * Visits every block of a WorldEdit region together with its block state, reading blocks through a
 * ChunkAccessCache created fresh for each call instead of asking the world directly. forEachBlock
 * uses nested loops for cuboids and falls back to the region's own iterator for other shapes. Both
 * paths pass the visitor world coordinates and the block read from the chunk at chunk-local x and
 * z.
 */
package com.bridevan.orion.framework.integration.fawe;

import com.fastasyncworldedit.core.queue.IChunkGet;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public final class RegionChunkScanner {

    @FunctionalInterface
    public interface BlockStateVisitor {
        void visit(int mx, int y, int mz, BlockState block);
    }

    private RegionChunkScanner() {
    }

    public static void forEachBlock(World world, Region region, BlockStateVisitor visitor) {
        if (region instanceof CuboidRegion cuboid) {
            scanCuboid(world, cuboid, visitor);
        } else {
            scanGeneric(world, region, visitor);
        }
    }

    private static void scanCuboid(
            World world,
            CuboidRegion cuboid,
            BlockStateVisitor visitor) {
        BlockVector3 min = cuboid.getMinimumPoint();
        BlockVector3 max = cuboid.getMaximumPoint();

        int minX = min.x();
        int minY = min.y();
        int minZ = min.z();
        int maxX = max.x();
        int maxY = max.y();
        int maxZ = max.z();

        ChunkAccessCache cache = new ChunkAccessCache(world);

        // Z is outermost and Y innermost, so the chunk is resolved once per (x, z) column, and cz
        // and lz are computed once per z. The shift and mask floor correctly for negatives: x = -1
        // gives chunk -1, local 15.
        for (int z = minZ; z <= maxZ; z++) {
            int cz = z >> 4;
            int lz = z & 15;
            for (int x = minX; x <= maxX; x++) {
                IChunkGet chunk = cache.getChunk(x >> 4, cz);
                int lx = x & 15;
                for (int y = minY; y <= maxY; y++) {
                    visitor.visit(x, y, z, chunk.getBlock(lx, y, lz));
                }
            }
        }
    }

    private static void scanGeneric(
            World world,
            Region region,
            BlockStateVisitor visitor) {
        ChunkAccessCache cache = new ChunkAccessCache(world);
        // The region decides the iteration order, so the last-chunk fast path only helps while
        // consecutive positions share a chunk; otherwise each block costs a map lookup.
        for (BlockVector3 pos : region) {
            IChunkGet chunk = cache.getChunk(pos.x() >> 4, pos.z() >> 4);
            visitor.visit(pos.x(), pos.y(), pos.z(),
                    chunk.getBlock(pos.x() & 15, pos.y(), pos.z() & 15));
        }
    }
}
