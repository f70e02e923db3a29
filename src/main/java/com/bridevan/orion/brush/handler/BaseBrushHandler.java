/*
 * Shared base for brush handlers: it holds the plugin, brush state manager and message manager for
 * subclasses, and offers a permission check that tells the player when access is denied.
 */
package com.bridevan.orion.brush.handler;

import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BaseBrushHandler implements BrushHandler {

    protected final JavaPlugin plugin;
    protected final BrushStateManager stateManager;
    protected final MessageManager messageManager;

    public BaseBrushHandler(JavaPlugin plugin, BrushStateManager stateManager, MessageManager messageManager) {
        this.plugin = plugin;
        this.stateManager = stateManager;
        this.messageManager = messageManager;
    }

    /**
     * Returns false after sending the no-permission message, so callers can simply return on false
     * without messaging again.
     */
    protected boolean checkPermission(Player player, String permissionNode) {
        if (!player.hasPermission(permissionNode)) {
            messageManager.send(player, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }

}
