/*
 * Binds a brush or tool to the held item through /tool. It follows the same sequence as the brush
 * command: unbind keywords first, then the first handler whose canHandle accepts the lower-cased
 * first argument, then a native FAWE component found in FaweBrushRegistry. Unlike the brush
 * command, the arguments are never shifted: handlers and FAWE receive the full args, including the
 * sub-command. First-argument suggestions come only from FAWE's /tool. A successful native equip
 * stores a state for the held Material in BrushStateManager, replacing any earlier one.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.brush.fawe.ExternalStateFactory;
import com.bridevan.orion.brush.fawe.NativeBrushService;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Binds any FAWE component (Brush or Tool) to the player's main-hand item.
 *
 * <p>This command attempts to parse the argument as an internal Orion sub-command
 * first. If no handler is found, it checks the {@link FaweBrushRegistry} to
 * determine if the component is a native FAWE tool, allowing hybrid usage.</p>
 *
 * @see BrushSubCommandHandler
 */
@Singleton
public class ToolCommand extends AbstractCommand {

    private final BrushStateManager stateManager;

    private final NativeBrushService nativeBrushService;
    private final FaweBrushRegistry aliasManager;

    private static final List<String> COMMANDS = List.of("/tool", "//tool");
    private static final Set<String> UNBIND_KEYWORDS = Set.of("none", "unbind", "off", "clear");
    /**
     * This array is shared across calls. Because it has zero length, sharing it carries no state
     * between them.
     */
    private static final String[] EMPTY_ARGS = new String[0];

    private final MessageManager messageManager;
    private final ExternalStateFactory stateFactory;

    /**
     * Iteration order decides which handler wins when more than one canHandle the same name.
     */
    private final Set<BrushSubCommandHandler> brushHandlers;

    @Inject
    public ToolCommand(BrushStateManager stateManager, NativeBrushService nativeBrushService, FaweBrushRegistry aliasManager, Set<BrushSubCommandHandler> brushHandlers, FaweSuggestionProvider faweService, MessageManager messageManager, ExternalStateFactory stateFactory) {
        super(faweService);
        this.stateManager = stateManager;
        this.nativeBrushService = nativeBrushService;
        this.aliasManager = aliasManager;
        this.brushHandlers = brushHandlers;
        this.messageManager = messageManager;
        this.stateFactory = stateFactory;
    }

    @Override
    public @NotNull List<String> onTabComplete(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        if (args.length == 0) return List.of();
        if (args.length == 1) return resolveFirstArgSuggestions(player, args);
        return resolveSubCommandSuggestions(player, args);
    }

    /**
     * Handler aliases are not offered here, so only FAWE's /tool completions are listed for the
     * first argument.
     */
    private List<String> resolveFirstArgSuggestions(Player player, String[] args) {
        return delegateToFawe(player, args, "/tool");
    }

    /**
     * Unknown types fall back to FAWE with the typed type appended, so "/tool x" supplies the
     * context for the later arguments.
     */
    private List<String> resolveSubCommandSuggestions(Player player, String[] args) {
        var toolType = args[0].toLowerCase(Locale.ROOT);
        for (var handler : brushHandlers) {
            if (handler.canHandle(toolType))
                return handler.onTabComplete(player, toolType, args);
        }
        return delegateToFawe(player, args, "/tool " + toolType);
    }

    @Override
    public boolean process(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // Without arguments nothing is bound, and false is returned.
        if (args.length == 0) return false;
        var sub = args[0].toLowerCase(Locale.ROOT);
        // Unbinding returns false even after the held item's settings have been cleared.
        if (isUnbindCommand(sub)) {
            unbindCurrentTool(player);
            return false;
        }
        // Handlers are consulted before the registry, so a name known to both never reaches FAWE
        // here.
        if (tryExecuteSubHandler(player, sub, args)) return true;
        return tryEquipNativeTool(player, label, sub, args);
    }

    private boolean isUnbindCommand(String sub) {
        return UNBIND_KEYWORDS.contains(sub);
    }

    private boolean tryExecuteSubHandler(Player player, String sub, String[] args) {
        for (var handler : brushHandlers) {
            if (handler.canHandle(sub)) {
                handler.handle(player, sub, args);
                return true;
            }
        }
        return false;
    }

    private boolean tryEquipNativeTool(
            Player player,
            String label,
            String sub,
            String[] args
    ) {
        // Unregistered names return false. A permission failure returns true, because the message
        // is already sent, and a rejected FAWE equip returns false.
        if (!aliasManager.hasProcessor(sub)) return false;
        if (!hasBindPermission(player, sub)) {
            messageManager.send(player, OrionMessage.CMD_NO_PERM);
            return true;
        }
        var rawCommand = buildRawCommand(label, args);
        if (!nativeBrushService.equipNativeBrush(player, rawCommand))
            return false;
        bindNativeState(player, label, sub, args);
        return true;
    }

    /**
     * A brush processor's permission is checked first, then a tool processor's. When neither
     * exists, binding is allowed.
     */
    private boolean hasBindPermission(Player player, String sub) {
        var brush = aliasManager.getBrushProcessor(sub);
        if (brush != null) return player.hasPermission(brush.getPermission());
        var tool = aliasManager.getToolProcessor(sub);
        return tool == null || player.hasPermission(tool.getPermission());
    }

    /**
     * Example: label "/tool" with args ["Sphere","5"] gives "/tool Sphere 5", keeping the typed
     * case.
     */
    private String buildRawCommand(String label, String[] args) {
        return label + " " + String.join(" ", args);
    }

    /**
     * The Material is captured before unbindCurrentTool clears the old settings, so the new state
     * takes their place. With an empty hand nothing is removed, but the state is still stored
     * under AIR.
     */
    private void bindNativeState(Player player, String label, String sub, String[] args) {
        var tool = player.getInventory().getItemInMainHand().getType();
        unbindCurrentTool(player);
        var cleanArgs = extractSubArguments(args);
        var newState = stateFactory.createState(tool, label, sub, cleanArgs);
        stateManager.putSyncedBrushSettings(player, tool, newState);
        messageManager.send(player, OrionMessage.BRUSH_TOOL_BOUND, sub, tool.name());
    }

    /**
     * Removes the sub-command token: ["Sphere","5"] becomes ["5"], and a single argument yields
     * EMPTY_ARGS.
     */
    private String[] extractSubArguments(String[] args) {
        return args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : EMPTY_ARGS;
    }

    /**
     * An empty hand is skipped, so settings stored under AIR are not removed here.
     */
    private void unbindCurrentTool(Player player) {
        var heldTool = player.getInventory().getItemInMainHand().getType();
        if (heldTool != Material.AIR) stateManager.removeBrushSettings(player, heldTool);
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return COMMANDS;
    }

}
