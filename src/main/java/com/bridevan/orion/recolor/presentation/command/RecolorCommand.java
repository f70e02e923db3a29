/*
 * Opens the recolor menu for a player who runs the command under any of six aliases. process first
 * checks the player's permission through checkPerm. A denied player gets the no-permission message
 * from MessageManager. Otherwise GuiWindowManager opens the menu. Tab completion offers no
 * suggestions, and process returns true on both paths.
 */
package com.bridevan.orion.recolor.presentation.command;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Singleton
public class RecolorCommand extends AbstractCommand {
    /**
     * Each base name appears with two, one and zero leading slashes. getCommands returns this list
     * as is.
     */
    public static final List<String> ALIASES_RECOLOR = List.of("//recolor", "/recolor", "recolor", "//recol", "/recol", "recol");

    private static final String PERMISSION = "1b1v.recolor.use";

    private final MessageManager messageManager;
    private final GuiWindowManager guiWindowManager;

    @Inject
    public RecolorCommand(
            FaweSuggestionProvider faweSuggestionProvider,
            MessageManager messageManager,
            GuiWindowManager guiWindowManager
    ) {
        super(faweSuggestionProvider);
        this.messageManager = messageManager;
        this.guiWindowManager = guiWindowManager;
    }

    @Override
    public @NotNull String getPermission() {
        return PERMISSION;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // checkPerm has already sent the denial message, so returning true here only stops the
        // command; the menu is never opened for a player without permission.
        if (!checkPerm(player, PERMISSION)) return true;
        guiWindowManager.openRecolorMenu(player);
        return true;
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return ALIASES_RECOLOR;
    }

    /**
     * Returns false and sends CMD_NO_PERM when the permission is missing, so callers need only
     * test the result.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
