/*
 * Binds a WorldEdit QueryTool to the item in the player's main hand through the player's
 * LocalSession. args is not read. Any exception during session lookup or binding is swallowed and
 * returned as false.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.QueryTool;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.util.HandSide;

public class InfoToolProcessor implements ToolProcessor {

    @Override
    public boolean process(Player player, String[] args) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            QueryTool tool = new QueryTool();
            session.setTool(item, tool);
            // true only means setTool returned without throwing.
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.info";
    }
}
