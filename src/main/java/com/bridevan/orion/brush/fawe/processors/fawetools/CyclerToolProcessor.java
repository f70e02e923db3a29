/*
 * Binds a WorldEdit BlockDataCyler to the item in the player's main hand, registered on that
 * player's LocalSession. process looks up the session, reads the held item and calls setTool, and
 * ignores args. Any exception is swallowed and reported as false. getPermission supplies the node
 * paired with this binding.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.BlockDataCyler;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.util.HandSide;

public class CyclerToolProcessor implements ToolProcessor {

    @Override
    public boolean process(Player player, String[] args) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            BlockDataCyler tool = new BlockDataCyler();
            session.setTool(item, tool);
            return true;
        } catch (Exception ignored) {
            // A false result carries no reason, because the exception is dropped without logging.
            return false;
        }
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.data-cycler";
    }
}
