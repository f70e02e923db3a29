/*
 * Records the settings of brush commands that players send to external brush plugins, stored
 * against the item held in the main hand. captureState rejects empty hands and block items, joins
 * the label and arguments into one string, and parses it. A recognised command is dispatched
 * either at once or through the task runner with a delay of 2. Clear commands drop the stored
 * settings for that item, and creation commands store a freshly built state. Modification commands
 * change the pattern, mask, size or range of the state currently resolved for that player and
 * item.
 */
package com.bridevan.orion.brush.fawe;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.google.inject.Inject;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class NativeCaptureService {
    private final TaskRunner taskRunner;
    private final FaweIntegrationService faweIntegrationService;
    private final BrushStateManager brushStateManager;
    private final FaweBrushRegistry aliasManager;
    private final ExternalCommandParser commandParser;
    private final ExternalStateFactory stateFactory;

    @Inject
    public NativeCaptureService(
            TaskRunner taskRunner,
            FaweIntegrationService faweIntegrationService,
            BrushStateManager brushStateManager,
            FaweBrushRegistry aliasManager,
            ExternalCommandParser commandParser,
            ExternalStateFactory stateFactory
    ) {
        this.taskRunner = taskRunner;
        this.faweIntegrationService = faweIntegrationService;
        this.brushStateManager = brushStateManager;
        this.aliasManager = aliasManager;
        this.commandParser = commandParser;
        this.stateFactory = stateFactory;
    }

    public boolean isExternalBrushCommand(String label) {
        // The parser only ever sees the lower-cased label, so "BR" and "br" are checked the same
        // way.
        return commandParser.isExternalCommandPrefix(label.toLowerCase());
    }

    public void captureState(Player player, String label, String[] args, boolean immediate) {
        // The item is read when the command arrives and carried into the capture task, so a
        // delayed capture still applies to this item even if the player changes slots.
        Material tool = player.getInventory().getItemInMainHand().getType();
        if (isInvalidTool(tool)) return;

        // For example, label "br" with args ["sphere", "stone", "5"] becomes "br sphere stone 5";
        // with no args the string is "br " with a trailing space.
        String rawCommand = label + " " + String.join(" ", args);
        ParsedCommand cmd = commandParser.parse(rawCommand);

        // Unparsed or unknown commands end here, so no task is scheduled for them.
        if (cmd == null || cmd.type() == ParsedCommand.CommandType.UNKNOWN) return;

        scheduleCapture(() -> performCapture(player, tool, label, cmd), immediate);
    }

    private boolean isInvalidTool(Material tool) {
        // Air means an empty hand, and block items are rejected so that settings are only kept on
        // non-block items.
        return tool == Material.AIR || tool.isBlock();
    }

    private void scheduleCapture(Runnable captureTask, boolean immediate) {
        // When immediate is true the capture runs synchronously on the caller's thread; otherwise
        // it is handed to runSyncLater with 2L as the delay.
        if (immediate) captureTask.run();
        else taskRunner.runSyncLater(captureTask, 2L);
    }

    private void performCapture(Player player, Material tool, String label, ParsedCommand cmd) {
        // Checked again inside the task because the player may have logged out during the delay.
        if (!player.isOnline()) return;

        switch (cmd.type()) {
            case CLEAR -> brushStateManager.removeBrushSettings(player, tool);
            case CREATION -> handleCreation(player, tool, label, cmd);
            case MODIFICATION -> handleModification(player, tool, cmd);
            // UNKNOWN is already filtered out in captureState; this branch only keeps the switch
            // exhaustive.
            default -> {}
        }
    }

    private void handleCreation(Player player, Material tool, String label, ParsedCommand cmd) {
        // A command is supported when the registry has a brush or tool processor for the alias, or
        // when it comes from EZEDITS whatever its alias.
        if (!isSupportedCommand(cmd)) return;

        // A state is stored only when FAWE integration reports an active brush on this item;
        // otherwise the creation command leaves nothing behind.
        if (faweIntegrationService.hasActiveBrush(player, tool)) {
            BrushState newState = stateFactory.createState(tool, label, cmd.alias(), cmd.args());
            brushStateManager.putSyncedBrushSettings(player, tool, newState);
        }
    }

    private boolean isSupportedCommand(ParsedCommand cmd) {
        String brushName = cmd.alias();
        return aliasManager.getBrushProcessor(brushName) != null
                || aliasManager.getToolProcessor(brushName) != null
                || cmd.source() == ParsedCommand.CommandSource.EZEDITS;
    }

    private void handleModification(Player player, Material tool, ParsedCommand cmd) {
        BrushState activeState = brushStateManager.resolveActiveState(player, tool);
        // No state for this player and item means the modification is dropped.
        if (activeState == null) return;

        processModification(activeState, cmd.alias(), cmd.args());
    }

    private void processModification(BrushState state, String alias, String[] args) {
        // Empty args change nothing, and this check also keeps args[0] below in bounds.
        if (args.length == 0) return;

        String argString = String.join(" ", args);

        // Aliases other than these four fall through the switch with no effect.
        switch (alias) {
            case "mat", "material" -> applyPattern(state, argString);
            case "mask" -> applyMask(state, argString);
            // Size and range read only the first argument, while pattern and mask take all
            // arguments joined by spaces.
            case "size" -> applySize(state, args[0]);
            case "range" -> applyRange(state, args[0]);
        }
    }

    private void applyPattern(BrushState state, String pattern) {
        if (state instanceof Patternable patternable) {
            patternable.setPattern(pattern);
        }
    }

    private void applyMask(BrushState state, String mask) {
        if (state instanceof Maskable maskable) {
            maskable.setMask(mask);
        }
    }

    private void applySize(BrushState state, String rawSize) {
        try {
            // Parsing happens before the capability check, so "2.5" sets 2.5 while "abc" is
            // swallowed and leaves the size as it was.
            double val = Double.parseDouble(rawSize);
            if (state instanceof Sizeable sizeable) {
                sizeable.setSize(val);
            }
        } catch (NumberFormatException ignored) { }
    }

    /** A non-integer range leaves the previous range in place. */
    private void applyRange(BrushState state, String rawRange) {
        try {
            // "7" sets 7, but "7.5" throws NumberFormatException and is ignored.
            int val = Integer.parseInt(rawRange);
            if (state instanceof Rangeable rangeable) {
                rangeable.setRange(val);
            }
        } catch (NumberFormatException ignored) { }
    }
}
