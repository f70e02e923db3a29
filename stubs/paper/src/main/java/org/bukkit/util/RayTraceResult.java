// Stand-in for Bukkit's RayTraceResult: the block hit and the face it was hit on.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Holds only the block and the face, unlike Bukkit's, which also carries the hit position and any
 * hit entity.
 */
public record RayTraceResult(Block hitBlock, BlockFace hitBlockFace) {

    public Block getHitBlock() { return hitBlock; }

    public BlockFace getHitBlockFace() { return hitBlockFace; }
}
