/*
 * Clears the binding on the held item for /none and //none, ignoring any arguments. With a held
 * item, the helper resolves the active state and remembers its brush type name. It removes the
 * settings and, if removal reports success, sends BRUSH_UNBIND with that type and the material's
 * lower-case name, such as "diamond_axe". It then unbinds external brushes for the item. Process
 * then removes settings for the held type once more and returns false.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Command to unbind any active brush or tool from the player's main-hand item.
 */
@Singleton
public class UnbindCommand extends AbstractCommand {

    private final BrushStateManager stateManager;
    private final MessageManager messageManager;

    private static final List<String> COMMANDS = List.of("/none", "//none");

    @Inject
    public UnbindCommand(BrushStateManager stateManager, MessageManager messageManager, FaweSuggestionProvider faweService) {
        super(faweService);
        this.stateManager = stateManager;
        this.messageManager = messageManager;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // The command takes no arguments, so no completions are offered.
        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        handleUnbindCommand(player);
        // This removal runs after the helper has already removed the settings, so its result does
        // not affect any message. Unlike the helper, it also runs when the hand is empty, passing
        // AIR.
        var tool = player.getInventory().getItemInMainHand().getType();
        stateManager.removeBrushSettings(player, tool);
        return false;
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return COMMANDS;
    }

    private void handleUnbindCommand(Player p) {
        var heldTool = p.getInventory().getItemInMainHand().getType();
        if (heldTool == Material.AIR) return;
        var toolName = heldTool.name().toLowerCase(Locale.ROOT);
        var any = false;
        // The type name is read before removal, since the state is no longer resolvable
        // afterwards.
        var state = stateManager.resolveActiveState(p, heldTool);
        if (state != null) {
            var typeName = state.getBrushType().name().toLowerCase(Locale.ROOT);
            if (stateManager.removeBrushSettings(p, heldTool)) {
                messageManager.send(p, OrionMessage.BRUSH_UNBIND, typeName, toolName);
                any = true;
            }
        }
        // This runs whenever the hand is not empty, even when no active state was found or removal
        // failed.
        stateManager.unbindExternalBrushes(p, heldTool);
    }
}
