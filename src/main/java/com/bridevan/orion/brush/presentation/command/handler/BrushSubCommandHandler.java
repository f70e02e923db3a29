/*
 * Contract for one brush sub-command: callers check canHandle with the sub-command name, run
 * handle with the player and arguments, and read its completions, aliases and required permission
 * string.
 */
package com.bridevan.orion.brush.presentation.command.handler;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public interface BrushSubCommandHandler {

    boolean canHandle(@NotNull String subCommand);

    void handle(@NotNull Player player, @NotNull String subCommand, @NotNull String[] args);

    @NotNull
    List<String> onTabComplete(@NotNull Player player, @NotNull String args, @NotNull String[] previousArgs);

    @NotNull
    Collection<String> getAliases();

    @NotNull
    String getRequiredPermission();
}
