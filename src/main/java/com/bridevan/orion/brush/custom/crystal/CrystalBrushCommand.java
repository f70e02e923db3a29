/*
 * Handles the crystal brush sub-command. It prepares the player's held tool, fetches or creates
 * that tool's crystal settings, and applies the optional pattern and size arguments. It then
 * reports the size and tool to the player and hands the brush to the FAWE integration service as a
 * crystal brush. Tab completion offers common radius values for the size argument only. The same
 * permission string is used for the tool check and returned by getRequiredPermission.
 */
package com.bridevan.orion.brush.custom.crystal;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.custom.crystal.data.CrystalBrushState;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.services.BrushPreconditionService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.command.infrastructure.CommandArgsSupport;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CrystalBrushCommand implements BrushSubCommandHandler {

    private static final List<String> RADIUS_SUGGESTIONS = Arrays.asList("5", "10", "15", "20", "30");

    private final BrushStateManager stateManager;
    private final MessageManager messageManager;
    private final BrushPreconditionService preconditionService;
    private final FaweIntegrationService faweIntegrationService;
    private final BrushManager brushManager;

    @Inject
    public CrystalBrushCommand(BrushStateManager stateManager, MessageManager messageManager,
            BrushPreconditionService preconditionService, FaweIntegrationService faweIntegrationService,
            BrushManager brushManager) {
        this.stateManager = stateManager;
        this.messageManager = messageManager;
        this.preconditionService = preconditionService;
        this.faweIntegrationService = faweIntegrationService;
        this.brushManager = brushManager;
    }

    @Override
    public boolean canHandle(@NotNull String subCommand) {
        return "crystal".equalsIgnoreCase(subCommand);
    }

    @Override
    public void handle(@NotNull Player player, @NotNull String subCommand, @NotNull String[] args) {
        // A null tool ends the command here, before any settings are created or changed.
        Material tool = preconditionService.prepareTool(player, "1b1v.brush.crystal", false);
        if (tool == null) return;
        // Existing settings for this tool are reused when present, so arguments change only what
        // is given and earlier values persist; otherwise the lambda builds state bound to the
        // tool.
        CrystalBrushState st = stateManager.getOrCreateBrushSettings(player, tool, CrystalBrushState.class, () -> new CrystalBrushState(tool));
        // args[0] is the sub-command itself, so "crystal diamond_block 15" sets pattern to
        // diamond_block and size to 15.0.
        if (args.length > 1) st.pattern = args[1];
        // A non-numeric size such as "big" is ignored, leaving the previous size (10.0 for new
        // state).
        if (args.length > 2) try { st.size = Double.parseDouble(args[2]); } catch (Exception ignored) {}
        messageManager.send(player, OrionMessage.BRUSH_CRYSTAL_ACTIVE, String.valueOf(st.size), tool.toString());
        faweIntegrationService.injectOrionBrush(player, brushManager, OrionBrushType.CRYSTAL, null);
    }

    @Override
    @NotNull
    public List<String> onTabComplete(@NotNull Player player, @NotNull String subCommand, @NotNull String[] args) {
        // Only the third argument, the size, gets suggestions; the typed token is lower-cased
        // before filtering.
        if (args.length == 3) {
            String token = args[args.length - 1].toLowerCase();
            return CommandArgsSupport.filterSuggestions(RADIUS_SUGGESTIONS, token);
        }
        return List.of();
    }

    @Override
    @NotNull
    public Collection<String> getAliases() {
        return List.of("crystal");
    }

    @Override
    @NotNull
    public String getRequiredPermission() {
        return "1b1v.brush.crystal";
    }
}
