/*
 * Adds the "brush" subcommand, which hands the sending player to
 * GuiWindowManager.openBrushSettings; MenuSubcommand answers senders that are not players.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;

import org.bukkit.entity.Player;

/**
 * /1b1v brush: opens the settings of the brush in hand (the selector when the hand holds none).
 */
public class BrushSettingsSubcommand extends MenuSubcommand {

    @Inject
    public BrushSettingsSubcommand(GuiWindowManager guiWindowManager, MessageManager messageManager) {
        super(guiWindowManager, messageManager);
    }

    @Override
    public String getName() {
        return "brush";
    }

    @Override
    protected void open(Player player) {
        // Which menu appears when the hand holds no brush is decided inside openBrushSettings, not
        // here.
        guiWindowManager.openBrushSettings(player);
    }
}
