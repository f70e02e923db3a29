/*
 * Shares the body of the menu-opening subcommands. execute sends players to the subclass's open
 * method and answers any other sender with the command.player-only message, while tab completion
 * always offers nothing.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.message.MessageManager;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A /1b1v subcommand that opens one of the brush menus for the player; other senders get the
 * player-only message.
 */
abstract class MenuSubcommand implements OrionSubCommand {

    /**
     * Protected so subclasses can reach it from open to pick their menu.
     */
    protected final GuiWindowManager guiWindowManager;
    private final MessageManager messageManager;

    protected MenuSubcommand(GuiWindowManager guiWindowManager, MessageManager messageManager) {
        this.guiWindowManager = guiWindowManager;
        this.messageManager = messageManager;
    }

    protected abstract void open(Player player);

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            open(player);
        } else {
            messageManager.sendMessage(sender, "command.player-only");
        }
        // Returns true in both branches, so a console sender counts as handled once told the
        // command is player-only.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
