package com.bridevan.orion.brush.fawe.builtins;

import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.entity.Player;

/**
 * Interface for processing brush arguments and configuring the Tool.
 */
public interface BrushProcessor {
    /**
     * Processes the arguments and sets the brush on the tool.
     * Returns true if successful, false otherwise.
     */
    boolean process(Player player, BrushTool tool, String[] args);
    /**
     * AbstractBrushProcessor passes this same string to BrushTool.setBrush.
     */
    String getPermission();
}
