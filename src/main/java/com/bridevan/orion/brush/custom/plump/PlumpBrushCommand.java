/*
 * Handles the plump subcommand. Once the precondition service yields a tool, it loads or creates
 * the player's PlumpBrushState for that tool and overwrites the pattern and size from the
 * arguments. It then confirms the settings to the player and asks the FAWE integration to inject
 * the PLUMP brush. The state object is the same one PlumpBrushHandler resolves at build time, so
 * settings written here apply to the next build click. Tab completion offers values only for the
 * radius argument.
 */
package com.bridevan.orion.brush.custom.plump;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.custom.plump.data.PlumpBrushState;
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

/**
 * Subcommand handler for plump brush configuration.
 *
 * <p>Selects the pattern and radius, then injects the brush into FAWE.
 */
public class PlumpBrushCommand implements BrushSubCommandHandler {

    /**
     * Offered only at the radius position, as strings so they can be filtered against what the
     * player has typed.
     */
    private static final List<String> RADIUS_SUGGESTIONS = Arrays.asList("5", "10", "15", "20", "30");

    private final BrushStateManager stateManager;
    private final MessageManager messageManager;
    private final BrushPreconditionService preconditionService;
    private final FaweIntegrationService faweIntegrationService;
    private final BrushManager brushManager;

    /**
     * Creates a plump brush subcommand handler.
     *
     * @param stateManager manager for per-player brush state
     * @param messageManager message dispatcher
     * @param preconditionService validates prerequisites and prepares the tool
     * @param faweIntegrationService injects custom brushes into FAWE
     * @param brushManager brush dispatcher
     */
    @Inject
    public PlumpBrushCommand(
            BrushStateManager stateManager,
            MessageManager messageManager,
            BrushPreconditionService preconditionService,
            FaweIntegrationService faweIntegrationService,
            BrushManager brushManager
    ) {
        this.stateManager = stateManager;
        this.messageManager = messageManager;
        this.preconditionService = preconditionService;
        this.faweIntegrationService = faweIntegrationService;
        this.brushManager = brushManager;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canHandle(@NotNull String subCommand) {
        return "plump".equalsIgnoreCase(subCommand);
    }

    /**
     * Activates the plump brush.
     *
     * <p>Optional args:
     * <ul>
     *   <li>{@code args[1]}: pattern</li>
     *   <li>{@code args[2]}: radius; ignored if not numeric</li>
     * </ul>
     *
     * @param player player activating the brush
     * @param subCommand subcommand token (ignored; only used for routing)
     * @param args command args beginning with {@code plump}
     */
    @Override
    public void handle(@NotNull Player player, @NotNull String subCommand, @NotNull String[] args) {
        // The permission node must match getRequiredPermission, PlumpBrushHandler.onFaweBuild and
        // PlumpFeature.hasPermission; change them together.
        Material tool = preconditionService.prepareTool(player, "1b1v.brush.plump", false);
        // A null tool means a prerequisite failed, so no state is touched and no message or
        // injection follows.
        if (tool == null) return;

        // Existing settings for this player and tool are reused, so omitted arguments keep earlier
        // values. The supplier runs only when none exist, which gives pattern stone and size 10.0.
        PlumpBrushState st = stateManager.getOrCreateBrushSettings(player, tool, PlumpBrushState.class, () -> new PlumpBrushState(tool));
        // Stored as typed; nothing here checks that it is a valid pattern.
        if (args.length > 1) st.pattern = args[1];
        if (args.length > 2) {
            // A non-numeric radius such as "big" throws and is swallowed, so the previous size
            // stays; "12.5" sets size to 12.5. Zero and negative numbers are accepted unchanged.
            try { st.size = Double.parseDouble(args[2]); } catch (Exception ignored) {}
        }

        // Reports the size actually in effect after parsing, so a rejected radius shows the old
        // value.
        messageManager.send(player, OrionMessage.BRUSH_PLUMP_ACTIVE, String.valueOf(st.size), tool.toString());

        // Runs after the state is updated, so the injected brush finds the new settings when the
        // build callback reaches PlumpBrushHandler.
        faweIntegrationService.injectOrionBrush(player, brushManager, OrionBrushType.PLUMP, null);
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String subCommand, @NotNull String[] args) {
        // args[0] is "plump", args[1] the pattern and args[2] the radius, so suggestions appear
        // only while the radius is being typed.
        if (args.length == 3) {
            // The last argument is the partial radius typed so far; filterSuggestions narrows
            // RADIUS_SUGGESTIONS against it.
            String token = args[args.length - 1].toLowerCase();
            return CommandArgsSupport.filterSuggestions(RADIUS_SUGGESTIONS, token);
        }
        // No suggestions for the pattern argument or anything past the radius.
        return List.of();
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull Collection<String> getAliases() {
        return List.of("plump");
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull String getRequiredPermission() {
        return "1b1v.brush.plump";
    }
}
