package com.bridevan.orion.brush.fawe.builtins;

import com.sk89q.worldedit.entity.Player;

/**
 * Interface for processing tool arguments and giving the Tool directly to a player.
 */
public interface ToolProcessor {
    /**
     * Processes arguments and gives the tool to the player.
     * Returns true if successful.
     */
    boolean process(Player player, String[] args);
    /**
     * Permission string for this tool, the counterpart of BrushProcessor.getPermission.
     */
    String getPermission();
}
