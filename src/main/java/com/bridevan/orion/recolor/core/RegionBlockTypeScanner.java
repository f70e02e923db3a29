package com.bridevan.orion.recolor.core;

import com.bridevan.orion.framework.integration.fawe.ChunkAccessCache;
import com.fastasyncworldedit.core.queue.IChunkGet;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts block types within a region by reading blocks through FAWE chunks.
 *
 * <p>Blocks are read from {@link IChunkGet} instances obtained via {@link ChunkAccessCache},
 * using chunk-local coordinates. Air, excluded types and types without an item form
 * are skipped.</p>
 */
@Singleton
public class RegionBlockTypeScanner {

  private final RecolorExclusionRegistry exclusionRegistry;

  /** Caches whether a block type has an item form. */
  private final Map<BlockType, Boolean> itemableCache = new ConcurrentHashMap<>();

  @Inject
  public RegionBlockTypeScanner(RecolorExclusionRegistry exclusionRegistry) {
    this.exclusionRegistry = exclusionRegistry;
  }

  /**
   * Scans all block types inside the given {@link Region} and returns a
   * map of {@link BlockType} to block count.
   */
  public Map<BlockType, Long> scanTypeCounts(World world, Region region) {
    Map<BlockType, Long> result = new HashMap<>();
    // Each included block adds 1 to its type's count. Skipped types never appear, and a region
    // with no included blocks gives an empty map.
    this.traverseWorld(world, region, type -> result.merge(type, 1L, Long::sum));
    return result;
  }

  // --- Internal Traversal ---

  private void traverseWorld(World world, Region region, BlockTypeVisitor visitor) {
    // Cuboids use the column loop, which fetches each chunk once per column. Other shapes fetch
    // the chunk per position.
    if (region instanceof CuboidRegion cuboid) {
      this.traverseCuboidFromWorld(world, cuboid, visitor);
    } else {
      this.traverseAnyRegionFromWorld(world, region, visitor);
    }
  }

  /**
   * Traverses a cuboid column by column (z, then x, then y), fetching each column's
   * chunk from the {@link ChunkAccessCache}.
   */
  private void traverseCuboidFromWorld(World world, CuboidRegion cuboid, BlockTypeVisitor visitor) {
    BlockVector3 min = cuboid.getMinimumPoint();
    BlockVector3 max = cuboid.getMaximumPoint();

    int minX = min.x(), minY = min.y(), minZ = min.z();
    int maxX = max.x(), maxY = max.y(), maxZ = max.z();

    // A fresh cache is created for each scan, so nothing is shared between calls.
    ChunkAccessCache cache = new ChunkAccessCache(world);

    // Z and x are in the outer loops so the chunk is looked up once per column and reused for
    // every y. A 16×256×16 cuboid inside one chunk needs 256 lookups instead of 65,536.
    for (int z = minZ; z <= maxZ; z++) {
      // The arithmetic shift and mask stay correct for negative coordinates: z = -1 gives chunk -1
      // and local 15, and z = 17 gives chunk 1 and local 1.
      int cz = z >> 4, lz = z & 15;
      for (int x = minX; x <= maxX; x++) {
        IChunkGet chunk = cache.getChunk(x >> 4, cz);
        int lx = x & 15;
        for (int y = minY; y <= maxY; y++) {
          // Only x and z are made chunk-local; y is passed through unchanged.
          BlockType type = chunk.getBlock(lx, y, lz).getBlockType();
          if (shouldInclude(type)) visitor.visit(type);
        }
      }
    }
  }

  /**
   * Fallback for non-cuboid regions. Iterates the region's positions and reads each
   * block from its chunk via {@link ChunkAccessCache}.
   */
  private void traverseAnyRegionFromWorld(World world, Region region, BlockTypeVisitor visitor) {
    ChunkAccessCache cache = new ChunkAccessCache(world);

    for (BlockVector3 pos : region) {
      IChunkGet chunk = cache.getChunk(pos.x() >> 4, pos.z() >> 4);
      BlockType type = chunk.getBlock(pos.x() & 15, pos.y(), pos.z() & 15).getBlockType();
      if (shouldInclude(type)) visitor.visit(type);
    }
  }

  private boolean shouldInclude(BlockType type) {
    // All three air variants are skipped so they never show up in the counts.
    if (type == BlockTypes.AIR || type == BlockTypes.CAVE_AIR || type == BlockTypes.VOID_AIR) {
      return false;
    }
    if (this.exclusionRegistry.isExcluded(type)) {
      return false;
    }
    // Types with no item form are left out of the scan result.
    return this.isPlaceableItem(type);
  }

  private boolean isPlaceableItem(BlockType type) {
    return this.itemableCache.computeIfAbsent(type, t -> {
      try {
        return BukkitAdapter.adapt(t).isItem();
      } catch (Exception e) {
        return false;
      }
    });
  }

  @FunctionalInterface
  private interface BlockTypeVisitor {
    void visit(BlockType type);
  }
}
