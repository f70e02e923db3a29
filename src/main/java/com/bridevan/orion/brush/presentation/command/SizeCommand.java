/*
 * Sets the size of the brush bound to the player's main-hand item. The first argument is parsed as
 * a double, block items and an empty hand are rejected, and the active state is resolved through
 * BrushStateManager for that Material. FAWE construct states are left unchanged. Any other state
 * is resized if it is Sizeable, and otherwise the player is told it has no size. Each rejection
 * before a state is found returns false with no message.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Command handler for adjusting brush dimensions.
 *
 * <p>Provides a shortcut command to resize the brush currently bound to the
 * player's main-hand tool (aliased as {@code //size}, {@code /size}, {@code /sz},
 * and {@code /radius}). If a sizeable brush is present, its size is updated.</p>
 */
@Singleton
public class SizeCommand extends AbstractCommand {

    private final BrushStateManager brushStateManager;
    private final FaweIntegrationService faweIntegrationService;
    private final MessageManager messageManager;
    private static final List<String> COMMANDS = List.of(
            "//size", "/size", "/sz", "/radius"
    );

    @Inject
    public SizeCommand(BrushStateManager brushStateManager, FaweSuggestionProvider faweSuggestionProvider, FaweIntegrationService faweIntegrationService, MessageManager messageManager) {
        super(faweSuggestionProvider);
        this.brushStateManager = brushStateManager;
        this.faweIntegrationService = faweIntegrationService;
        this.messageManager = messageManager;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // Both suggestions and size syntax come from FAWE's /size, whatever alias was typed.
        return delegateToFawe(player, args, "/size");
    }

    @Override
    public boolean process(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // Only args[0] is read, and any further arguments are ignored.
        if (args.length < 1) return false;
        var size = parseSize(args[0]);
        if (size == null) return false;
        var tool = getValidToolMaterial(player);
        if (tool == null) return false;
        var state = brushStateManager.resolveActiveState(player, tool);
        if (state == null) return false;
        return applyBrushSize(player, state, size);
    }

    /**
     * Returns null instead of throwing, so text such as "big" makes process return false quietly.
     * There is no range check, so values that parseDouble accepts, such as "-3" or "0", reach
     * setSize.
     */
    private Double parseSize(String raw) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null for an empty hand and for any placeable block. For example, holding stone gives
     * null, so only non-block items can be resized here.
     */
    private Material getValidToolMaterial(Player player) {
        var item = player.getInventory().getItemInMainHand();
        return item.getType() == Material.AIR || item.getType().isBlock()
                ? null
                : item.getType();
    }

    /**
     * FAWE construct states return false without a message. Every other state returns true,
     * because notifySizeResult always tells the player the outcome.
     */
    private boolean applyBrushSize(Player player, BrushState state, double size) {
        if (isFaweDelegatedState(state)) return false;
        var updated = updateSizeableState(state, size);
        notifySizeResult(player, updated, size);
        return true;
    }

    private boolean isFaweDelegatedState(BrushState state) {
        return state instanceof FaweConstructBrushState;
    }

    /**
     * States that do not implement Sizeable are not changed, and the false result selects the
     * BRUSH_NO_SIZE message.
     */
    private boolean updateSizeableState(BrushState state, double size) {
        if (state instanceof Sizeable sizeable) {
            sizeable.setSize(size);
            return true;
        }
        return false;
    }

    private void notifySizeResult(Player player, boolean updated, double size) {
        if (updated)
            messageManager.send(player, OrionMessage.BRUSH_SIZE_SET, size);
        else
            messageManager.send(player, OrionMessage.BRUSH_NO_SIZE);
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return COMMANDS;
    }
}
