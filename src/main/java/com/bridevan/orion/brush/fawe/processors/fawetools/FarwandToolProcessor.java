/*
 * Binds a WorldEdit DistanceWand to the main-hand item on the player's LocalSession. The flow is
 * the same as the other no-argument processors: session lookup, held item, setTool. The wand needs
 * no settings, so args is never read. Any failure turns into false with nothing logged.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.DistanceWand;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.util.HandSide;

public class FarwandToolProcessor implements ToolProcessor {

    @Override
    public boolean process(Player player, String[] args) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            DistanceWand tool = new DistanceWand();
            session.setTool(item, tool);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.farwand";
    }
}
