/*
 * Adds the "brushes" subcommand, which opens the brush selector for the sending player; the player
 * check and the message for other senders come from MenuSubcommand.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;

import org.bukkit.entity.Player;

/**
 * /1b1v brushes: opens the brush selector.
 */
public class BrushSelectorSubcommand extends MenuSubcommand {

    @Inject
    public BrushSelectorSubcommand(GuiWindowManager guiWindowManager, MessageManager messageManager) {
        super(guiWindowManager, messageManager);
    }

    @Override
    public String getName() {
        return "brushes";
    }

    @Override
    protected void open(Player player) {
        // Only reached for a Player; MenuSubcommand.execute answers other senders.
        guiWindowManager.openBrushSelector(player);
    }
}
