/*
 * Binds the FastAsyncWorldEdit InspectBrush, not a WorldEdit command tool, to the main-hand item
 * through the player's LocalSession. It takes no arguments. Any exception during lookup or binding
 * is swallowed and reported as false without logging.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.fastasyncworldedit.core.command.tool.brush.InspectBrush;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.util.HandSide;

public class InspectToolProcessor implements ToolProcessor {

    @Override
    public boolean process(Player player, String[] args) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            // The brush is created with no settings, so every binding through this processor gets
            // an identical brush.
            InspectBrush tool = new InspectBrush();
            session.setTool(item, tool);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.inspect";
    }
}
