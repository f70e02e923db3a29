/*
 * Binds a TreePlanter to the main-hand item for a tree type named in args[0], or "tree" when no
 * argument is given. The type is resolved first. An unknown id returns false before the session is
 * touched. bind then registers the tool and logs any exception as a warning, so a false result is
 * either an unknown type or a logged failure.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.TreePlanter;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.util.HandSide;
import com.sk89q.worldedit.world.generation.TreeType;

import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class TreeToolProcessor implements ToolProcessor {
    private static final String DEFAULT_TYPE = "tree";

    @Override
    public boolean process(Player player, String[] args) {
        TreeType type = resolveType(args);
        // The null check covers ids the registry does not know.
        if (type == null) return false;
        return bind(player, type);
    }

    private TreeType resolveType(String[] args) {
        String id = args.length > 0 ? args[0] : DEFAULT_TYPE;
        // Lowercasing with Locale.ROOT makes "Tree" and "TREE" resolve like "tree", whatever the
        // server's default locale.
        return TreeType.REGISTRY.get(id.toLowerCase(Locale.ROOT));
    }

    private boolean bind(Player player, TreeType type) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            TreePlanter tool = new TreePlanter(type);
            session.setTool(item, tool);
            return true;
        } catch (Exception ex) {
            // The resolved type is appended to the message, so the log shows which type failed to
            // bind.
            Bukkit.getLogger().log(Level.WARNING, "[1b1v] Failed to bind tree tool: " + type, ex);
            return false;
        }
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.tree";
    }
}
