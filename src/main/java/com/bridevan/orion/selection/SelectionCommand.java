/*
 * Handles the osn labels. After a permission check, the arguments go to SelectionParser, and its
 * radii set the player's selection through SelectionManagementService. A parse that throws
 * CommandException is reported to the player with the exception's message and arguments, and no
 * selection is changed.
 */
package com.bridevan.orion.selection;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.bridevan.orion.selection.presentation.parsing.SelectionParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles //osn: selects a cuboid centred on the player ("//osn 5", "//osn 5 -h", "//osn -v 3").
 */
@Singleton
public class SelectionCommand extends AbstractCommand {

    /**
     * Returned by getCommands as the labels this command answers to.
     */
    public static final List<String> ALIASES = List.of("//osn", "/osn", "osn");

    /**
     * Returned by getPermission and checked again at the start of process.
     */
    private static final String PERMISSION = "1b1v.use";

    private final SelectionParser argsParser;
    private final SelectionManagementService selectionService;
    private final MessageManager messageManager;

    @Inject
    public SelectionCommand(SelectionParser argsParser, SelectionManagementService selectionService,
                            MessageManager messageManager, FaweSuggestionProvider faweSuggestionProvider) {
        super(faweSuggestionProvider);
        this.argsParser = argsParser;
        this.selectionService = selectionService;
        this.messageManager = messageManager;
    }

    @Override
    @NotNull
    public String getPermission() {
        return PERMISSION;
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // The check is repeated here, so a player without the node gets CMD_NO_PERM and nothing is
        // parsed.
        if (!player.hasPermission(PERMISSION)) {
            messageManager.send(player, OrionMessage.CMD_NO_PERM);
            return true;
        }
        try {
            SelectionParser.OsnSettings radii = argsParser.parseOsn(args);
            // Runs only when parsing succeeded; the radii are passed in x, y, z order.
            selectionService.setPlayerSelection(player, radii.radiusX(), radii.radiusY(), radii.radiusZ());
        } catch (CommandException e) {
            messageManager.send(player, e.getOrionMessage(), e.getArgs());
        }
        // Every path returns true, including refusal and a parse error, both of which are answered
        // by a message.
        return true;
    }

    @Override
    @NotNull
    public Collection<String> getCommands() {
        return ALIASES;
    }
}
