/*
 * Replaces a player's WorldEdit selection with a cuboid centred on the block the player stands in,
 * reaching rx, ry and rz blocks out along each axis. The selector is built in the player's current
 * world, stored in their session and then dispatched to their CUI.
 */
package com.bridevan.orion.selection;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

import org.bukkit.entity.Player;

@Singleton
public class SelectionManagementService {

    @Inject
    public SelectionManagementService() {}

    /**
     * For example, a player at (100, 64, -20) with rx=2, ry=0 and rz=2 gets min (98, 64, -22) and
     * max (102, 64, -18), a selection 5 by 1 by 5 blocks.
     */
    public void setPlayerSelection(Player player, int rx, int ry, int rz) {
        com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(player);
        LocalSession localSession = WorldEdit.getInstance().getSessionManager().get(wePlayer);
        World world = resolveSelectionWorld(player);
        BlockVector3 center = BukkitAdapter.asBlockVector(player.getLocation());
        CuboidRegionSelector selector = createCenteredCuboidSelector(world, center, rx, ry, rz);
        applySelection(localSession, wePlayer, world, selector);
    }

    private World resolveSelectionWorld(Player player) {
        // The cuboid is centred on the player, so it lies in the player's current world.
        return BukkitAdapter.adapt(player.getWorld());
    }

    private CuboidRegionSelector createCenteredCuboidSelector(World world, BlockVector3 center, int rx, int ry, int rz) {
        BlockVector3 min = center.subtract(rx, ry, rz);
        BlockVector3 max = center.add(rx, ry, rz);
        return new CuboidRegionSelector(world, min, max);
    }

    private void applySelection(LocalSession localSession, com.sk89q.worldedit.entity.Player wePlayer, World world, CuboidRegionSelector selector) {
        // The selector must be stored before dispatch, because dispatchCUISelection sends whatever
        // the session currently holds.
        localSession.setRegionSelector(world, selector);
        localSession.dispatchCUISelection(wePlayer);
    }
}
