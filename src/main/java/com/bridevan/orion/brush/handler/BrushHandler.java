package com.bridevan.orion.brush.handler;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Contract for one kind of brush tool. Click methods report whether they handled the event, and
 * build logic is optional.
 */
public interface BrushHandler {

    /** Does this handler manage the given tool? */
    boolean isActive(Player player, Material item);

    /** Logic for Left Click. Return true if event consumed. */
    boolean onLeftClick(Player player, PlayerInteractEvent e);

    /** Logic for Right Click. Return true if event consumed. */
    boolean onRightClick(Player player, PlayerInteractEvent e);

    /**
     * Logic for the actual FAWE build. Does nothing by default.
     */
    default void onFaweBuild(Player player, EditSession session, BlockVector3 target, Pattern pattern, double size) {
    }
}
