/*
 * Routes the brush command group and its aliases. Tab completion for the first argument merges two
 * sources: handler aliases the player has permission for, and FAWE suggestions for /brush, plus
 * /arcbrush and /ezbrush when Arceon or EzEdits is enabled. Later arguments go to the matching
 * handler, or to FAWE under a template command. Execution first turns the label and arguments into
 * a CommandInvocation. It then tries, in order, the unbind keywords, the sub-command handlers, and
 * native FAWE brushes from the registry. A native brush is equipped and then stored in
 * BrushStateManager under the player and the held item's Material.
 */
package com.bridevan.orion.brush.presentation.command;

import com.bridevan.orion.brush.fawe.ExternalStateFactory;
import com.bridevan.orion.brush.fawe.NativeBrushService;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.CommandArgsSupport;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Entry point for the unified brush command group.
 *
 * <p>This command acts as a router, parsing the subcommand and delegating execution
 * to a matching {@link BrushSubCommandHandler}, or otherwise equipping a native FAWE
 * brush after checking permissions.</p>
 */
@Singleton
public class BrushCommand extends AbstractCommand {

    private final BrushStateManager stateManager;
    private final NativeBrushService nativeBrushService;
    private final MessageManager messageManager;
    private final FaweBrushRegistry aliasManager;
    private final ExternalStateFactory stateFactory;
    /**
     * Handlers are scanned in the Set's iteration order, and the first whose canHandle accepts the
     * sub-command wins.
     */
    private final Set<BrushSubCommandHandler> brushHandlers;
    /**
     * Labels come with their slashes, and isArceonBrushAlias compares against these exact strings.
     */
    private static final List<String> COMMANDS = List.of(
            "/br", "//br", "/brush", "//brush",
            "/arc", "/arcbrush", "/arceon",
            "//arc", "//arcbrush", "//arceon"
    );
    /**
     * These sub-commands clear the held item's binding. They are checked before any handler, so a
     * handler never receives them.
     */
    private static final Set<String> UNBIND_KEYWORDS = Set.of("none", "unbind", "off", "clear");
    private static final String PLUGIN_ARCEON = "Arceon";
    private static final String PLUGIN_EZ_EDITS = "EzEdits";
    /**
     * The template stands in for the first argument, so suggestions after an unknown brush name
     * are always drawn from FAWE's sphere brush syntax.
     */
    private static final String TEMPLATE_BRUSH_COMMAND = "/brush sphere";

    @Inject
    public BrushCommand(
            BrushStateManager stateManager,
            NativeBrushService nativeBrushService,
            FaweBrushRegistry aliasManager,
            Set<BrushSubCommandHandler> brushHandlers,
            FaweSuggestionProvider faweService,
            MessageManager messageManager,
            ExternalStateFactory stateFactory
    ) {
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
     * The first argument is lower-cased for alias matching, but collectExternalSuggestions is
     * given the raw args.
     */
    private List<String> resolveFirstArgSuggestions(Player player, String[] args) {
        var token = args[0].toLowerCase(Locale.ROOT);
        var suggestions = new ArrayList<>(collectHandlerSuggestions(player, token));
        suggestions.addAll(collectExternalSuggestions(player, args));
        return suggestions;
    }

    /**
     * Aliases are gathered only from handlers whose permission the player holds, then filtered by
     * the typed prefix.
     */
    private List<String> collectHandlerSuggestions(Player player, String token) {
        var allowedBrushes = new ArrayList<String>();
        for (var handler : brushHandlers)
            if (player.hasPermission(handler.getRequiredPermission()))
                allowedBrushes.addAll(handler.getAliases());
        return CommandArgsSupport.filterSuggestions(allowedBrushes, token);
    }

    /**
     * Each enabled plugin adds its own suggestions to FAWE's /brush ones. Nothing removes
     * duplicates, so a name offered by several sources can appear more than once.
     */
    private List<String> collectExternalSuggestions(Player player, String[] args) {
        var suggestions = new ArrayList<>(delegateToFawe(player, args, "/brush"));
        if (isPluginEnabled(PLUGIN_ARCEON))
            suggestions.addAll(delegateToFawe(player, args, "/arcbrush"));
        if (isPluginEnabled(PLUGIN_EZ_EDITS))
            suggestions.addAll(delegateToFawe(player, args, "/ezbrush"));
        return suggestions;
    }

    private boolean isPluginEnabled(String pluginName) {
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    /**
     * Only args[0] picks the handler. The handler still receives the full args, including that
     * first token.
     */
    private List<String> resolveSubCommandSuggestions(Player player, String[] args) {
        var brushType = args[0].toLowerCase(Locale.ROOT);
        for (var handler : brushHandlers) {
            if (handler.canHandle(brushType))
                return handler.onTabComplete(player, brushType, args);
        }
        return delegateToFawe(player, args, TEMPLATE_BRUSH_COMMAND);
    }

    @Override
    public boolean process(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // With no arguments there is nothing to route, so the method returns false without sending
        // anything.
        if (args.length == 0) return false;
        var invocation = resolveInvocation(label, args);
        if (invocation == null) return false;
        // Unbinding returns false even though the held item's settings were cleared.
        if (isUnbindCommand(invocation.subCommand())) {
            unbindAll(player);
            return false;
        }
        // Handlers take precedence over the registry, so a name known to both is served by the
        // handler.
        if (tryExecuteSubHandler(player, invocation)) return true;
        return tryEquipNativeBrush(player, label, invocation);
    }

    /**
     * Returns null only when /arc or //arc is followed by a bare "brush". Otherwise the
     * sub-command is the lower-cased token at the offset, and args are shifted to start there.
     */
    private CommandInvocation resolveInvocation(String label, String[] args) {
        var offset = calculateInvocationOffset(label, args);
        if (offset == -1) return null;
        var sub = args[offset].toLowerCase(Locale.ROOT);
        // With a zero offset the original array is reused without copying, and its original casing
        // is kept.
        var shiftedArgs = offset > 0
                ? Arrays.copyOfRange(args, offset, args.length)
                : args;
        return new CommandInvocation(sub, shiftedArgs);
    }

    /**
     * Example: label "/arc" with args ["brush","sphere","5"] gives offset 1, sub "sphere" and args
     * ["sphere","5"]. The same label with only ["brush"] gives -1. The label "/br" with
     * ["Sphere","5"] gives 0.
     */
    private int calculateInvocationOffset(String label, String[] args) {
        var lowerLabel = label.toLowerCase(Locale.ROOT);
        // Only /arc and //arc strip a leading "brush". Labels such as /arcbrush keep it as the
        // sub-command.
        if (isArceonBrushAlias(lowerLabel) && args[0].equalsIgnoreCase("brush")) {
            return args.length < 2 ? -1 : 1;
        }
        return 0;
    }

    private boolean isArceonBrushAlias(String lowerLabel) {
        return lowerLabel.equals("/arc") || lowerLabel.equals("//arc");
    }

    private boolean isUnbindCommand(String sub) {
        return UNBIND_KEYWORDS.contains(sub);
    }

    /**
     * The sub-command is passed alongside the args, which still begin with that sub-command's
     * token.
     */
    private boolean tryExecuteSubHandler(Player player, CommandInvocation invocation) {
        for (var handler : brushHandlers) {
            if (handler.canHandle(invocation.subCommand())) {
                handler.handle(player, invocation.subCommand(), invocation.args());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the sub-command is not registered or FAWE rejects the equip. Returns true
     * when it binds, and also when permission is denied, since the denial message has already been
     * sent.
     */
    private boolean tryEquipNativeBrush(Player player, String label, CommandInvocation invocation) {
        var sub = invocation.subCommand();
        if (!aliasManager.hasProcessor(sub)) return false;
        if (!checkAndNotifyBindPermission(player, sub)) return true;
        // The shifted args are joined, so "/arc brush sphere 5" reaches FAWE as "/arc sphere 5".
        var rawCommand = formatRawCommand(label, invocation.args());
        if (!nativeBrushService.equipNativeBrush(player, rawCommand))
            return false;
        bindNativeState(player, label, sub, invocation.args());
        return true;
    }

    private boolean checkAndNotifyBindPermission(Player player, String sub) {
        if (hasBindPermission(player, sub)) {return true;}
        messageManager.send(player, OrionMessage.CMD_NO_PERM);
        return false;
    }

    private String formatRawCommand(String label, String[] args) {
        return label + " " + String.join(" ", args);
    }

    /**
     * A brush processor's permission is checked before a tool processor's. If neither exists, the
     * check passes.
     */
    private boolean hasBindPermission(Player player, String sub) {
        var brush = aliasManager.getBrushProcessor(sub);
        if (brush != null) return player.hasPermission(brush.getPermission());
        var tool = aliasManager.getToolProcessor(sub);
        return tool == null || player.hasPermission(tool.getPermission());
    }

    /**
     * The material is read before unbindAll so that the new state replaces the held item's
     * previous settings. With an empty hand unbindAll skips removal, but the state is still stored
     * under AIR.
     */
    private void bindNativeState(Player player, String label, String sub, String[] args) {
        var tool = player.getInventory().getItemInMainHand().getType();
        unbindAll(player);
        var cleanArgs = extractTrailingArgs(args);
        persistState(player, tool, label, sub, cleanArgs);
        messageManager.send(player, OrionMessage.BRUSH_BOUND, sub, tool.name());
    }

    /**
     * Drops the sub-command token: ["sphere","5"] becomes ["5"], and ["sphere"] becomes an empty
     * array.
     */
    private String[] extractTrailingArgs(String[] args) {
        return args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
    }

    private void persistState(
            Player player, Material tool, String label, String sub, String[] cleanArgs
    ) {
        // The state is keyed by the held Material, so every item of that type shares the binding.
        var newState = stateFactory.createState(tool, label, sub, cleanArgs);
        stateManager.putSyncedBrushSettings(player, tool, newState);
    }

    /**
     * An empty hand (AIR) is skipped, so no settings are removed under AIR.
     */
    private void unbindAll(Player player) {
        var heldTool = player.getInventory().getItemInMainHand().getType();
        if (heldTool != Material.AIR)
            stateManager.removeBrushSettings(player, heldTool);
    }

    @Override
    public @NotNull Collection<String> getCommands() {return COMMANDS;}

    /**
     * Holds the lower-cased sub-command and the args, which start at that sub-command's token.
     */
    private record CommandInvocation(String subCommand, String[] args) {}
}
