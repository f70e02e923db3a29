// Stand-in for Paper's org.bukkit.Bukkit: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    public static void setServer(Server s) { server = s; }

    public static Logger getLogger() { return server.getLogger(); }

    public static String getName() { return server.getName(); }

    public static String getVersion() { return server.getVersion(); }

    public static String getBukkitVersion() { return server.getBukkitVersion(); }

    /**
     * Always false here, while Bukkit asks the running server whether it is in online mode.
     */
    public static boolean getOnlineMode() { return false; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static CommandMap getCommandMap() { return server.getCommandMap(); }

    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
