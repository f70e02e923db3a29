/*
 * Contract for a named subcommand that runs and tab-completes against a sender and its arguments;
 * aliases default to an empty list, the permission to null and hidden to false, so implementers
 * only need a name, execute and tabComplete.
 */
package com.bridevan.orion.framework.command.subcommands;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public interface OrionSubCommand {
    String getName();

    default List<String> getAliases() {
        return Collections.emptyList();
    }

    boolean execute(CommandSender sender, String[] args);

    List<String> tabComplete(CommandSender sender, String[] args);

    default String getPermission() {
        return null;
    }

    default boolean isHidden() {
        return false;
    }
}
