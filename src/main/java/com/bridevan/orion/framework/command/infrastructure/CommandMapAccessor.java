/*
 * Wraps the static Bukkit calls for reading the command map and refreshing players' command lists
 * behind an instance.
 */
package com.bridevan.orion.framework.command.infrastructure;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the server's command map, and re-sending the command list to clients after it changed.
 */
public class CommandMapAccessor {

    @Nullable
    public CommandMap getCommandMap() {
        return Bukkit.getCommandMap();
    }

    public void syncCommands() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Re-sends the command tree so each client's suggestions match the current map.
            player.updateCommands();
        }
    }
}
