package com.bridevan.orion.framework.command;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * process returning true means the command was consumed, and the interceptor cancels the original
 * event.
 */
public interface CommandProcessor {

    /**
     * Processes a command.
     *
     * @param player The player who executed the command.
     * @param label The alias used.
     * @param args The command arguments.
     * @return true if processed, false otherwise.
     */
    boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args);

    /**
     * Provides suggestions for tab completion.
     *
     * @param player The player requesting suggestions.
     * @param label The alias used.
     * @param args The current state of arguments.
     * @return A list of available suggestions.
     */
    default @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // The default offers no suggestions.
        return Collections.emptyList();
    }

    /**
     * @return The permission node required to execute this command, or null if public.
     */
    default @Nullable String getPermission() {
        return null;
    }

    /**
     * Indicates if this command allows falling back to foreign tab suggestions.
     */
    default boolean allowsForeignTabFallback() {
        // Defaults to false, so foreign suggestions are used only by processors that override
        // this.
        return false;
    }

    /**
     * @return A collection of command labels this processor handles.
     */
    @NotNull Collection<String> getCommands();
}
