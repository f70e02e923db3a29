/*
 * Works out where a player is aiming for brush actions. The ray distance is the held tool's brush
 * range when that brush is Rangeable and the range is positive. The other methods trace blocks
 * along the view, passing through fluids, and return either the struck block or the position
 * beside the face that was hit.
 */
package com.bridevan.orion.brush.input;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.google.inject.Inject;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.RayTraceResult;

public class InteractionService {
    private final BrushStateManager brushStateManager;

    @Inject
    public InteractionService(BrushStateManager brushStateManager) {
        this.brushStateManager = brushStateManager;
    }

    /**
     * Returns the active brush's range if it is set, otherwise the default distance
     */
    public double getRayTraceDistance(Player p, double defaultDist) {
        Material mat = p.getInventory().getItemInMainHand().getType();
        if (mat.isAir())
            return defaultDist;

        BrushState state = brushStateManager.resolveActiveState(p, mat);
        if (state instanceof Rangeable) {
            double range = ((Rangeable) state).getRange();
            // Zero or negative ranges count as unset, so a range of 0 gives defaultDist.
            return (range > 0) ? range : defaultDist;
        }

        return defaultDist;
    }

    public BlockVector3 getRayTracePoint(Player p, double distance) {
        RayTraceResult rr = p.rayTraceBlocks(distance, FluidCollisionMode.NEVER);
        if (rr == null || rr.getHitBlock() == null) {
            // On a miss the point lies the full distance along the look direction from the eyes,
            // so a position is produced even when nothing is hit.
            Location loc = p.getEyeLocation().add(p.getLocation().getDirection().multiply(distance));
            return BukkitAdapter.asBlockVector(loc);
        }
        // Takes the cell adjacent to the hit face; hitting the top of a block at y=64 gives y=65.
        return BukkitAdapter.asBlockVector(rr.getHitBlock().getRelative(rr.getHitBlockFace()).getLocation());
    }

    public BlockVector3 getTargetBlockPos(Player p, double distance, PlayerInteractEvent e) {
        // A right click on a block uses the clicked block and face from the event instead of a new
        // trace; a miss on the trace below returns null.
        if (e != null && e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null)
            return BukkitAdapter.asBlockVector(e.getClickedBlock().getRelative(e.getBlockFace()).getLocation());
        RayTraceResult rr = p.rayTraceBlocks(distance, FluidCollisionMode.NEVER);
        if (rr == null || rr.getHitBlock() == null)
            return null;
        return BukkitAdapter.asBlockVector(rr.getHitBlock().getRelative(rr.getHitBlockFace()).getLocation());
    }

    public Block getTargetBlock(Player p, double distance, PlayerInteractEvent e) {
        if (e != null && e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null)
            return e.getClickedBlock();
        RayTraceResult rr = p.rayTraceBlocks(distance, FluidCollisionMode.NEVER);
        // Returns the struck block itself, unlike getTargetBlockPos, which returns its neighbour.
        return (rr != null) ? rr.getHitBlock() : null;
    }
}
