/*
 * Replaces blocks one position at a time. Each call reads the block from the source extent and
 * looks its type up in an array built once from the mapping and indexed by internal id. It then
 * either returns the block unchanged or passes the original state and target type to the
 * transferor so properties carry across.
 */
package com.bridevan.orion.recolor.core;

import com.bridevan.orion.recolor.shape.ShapeAwareStateTransferor;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Map;

/**
 * Pattern that replaces each block of a mapped type with its target type,
 * carrying the block state over through {@link ShapeAwareStateTransferor}.
 * Unmapped blocks are returned unchanged.
 */
public final class RecolorPattern implements Pattern {

  private final Extent source;
  private final ShapeAwareStateTransferor transferor;
  private final BlockType[] replacementByTypeId;

  public RecolorPattern(Extent source, Map<BlockType, BlockType> mapping, 
      ShapeAwareStateTransferor transferor) {
    this.source = source;
    this.transferor = transferor;
    this.replacementByTypeId = buildReplacementIndex(mapping);
  }

  @Override
  public BaseBlock applyBlock(BlockVector3 position) {
    BlockState original = this.source.getBlock(position);
    BlockType replacement = findReplacement(original.getBlockType());

    if (replacement == null) {
      return original.toBaseBlock();
    }

    BlockState transferred = this.transferor.transfer(original, replacement);
    return transferred.toBaseBlock();
  }

  private BlockType findReplacement(BlockType oldType) {
    int id = oldType.getInternalId();
    // Ids past the end of the array, such as any type above the highest mapped id, count as
    // unmapped and yield null.
    return (id >= 0 && id < this.replacementByTypeId.length)
        ? this.replacementByTypeId[id]
        : null;
  }

  private static BlockType[] buildReplacementIndex(Map<BlockType, BlockType> mapping) {
    int maxId = -1;
    for (Map.Entry<BlockType, ?> k : mapping.entrySet()) {
      maxId = Math.max(maxId, k.getKey().getInternalId());
    }
    if (maxId < 0) return new BlockType[0];

    // The array is sized by the largest mapped id: keys with ids 3 and 40 give 41 slots with only
    // those two set. An empty mapping gives a zero-length array, so every lookup misses.
    BlockType[] index = new BlockType[maxId + 1];
    for (Map.Entry<BlockType, BlockType> e : mapping.entrySet()) {
      int id = e.getKey().getInternalId();
      if (id >= 0 && id < index.length) {
        index[id] = e.getValue();
      }
    }
    return index;
  }
}
