package com.bridevan.orion.framework.command;

import com.bridevan.orion.brush.fawe.NativeCaptureService;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.bridevan.orion.framework.command.infrastructure.CommandLineFormat;
import com.bridevan.orion.framework.command.infrastructure.ForeignCommandIndexService;
import com.bridevan.orion.framework.command.preprocessing.CommandPreprocessorStep;
import com.google.inject.Inject;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Central traffic-cop for player commands.
 *
 * <p>Intercepts {@link PlayerCommandPreprocessEvent} at {@link EventPriority#LOWEST}.
 * The dispatch pipeline is:
 *
 * <ol>
 * <li><b>Early interceptions</b> – may consume the command before anything else runs.</li>
 * <li><b>Global aliases</b> – rewrites the raw message.</li>
 * <li><b>Preprocessor steps</b> – {@link CommandPreprocessorStep} chain. Each step
 *     only rewrites the raw message — it never decides whether/who handles the command.</li>
 * <li><b>FAWE detection</b> – if the command matches a FAWE brush it is flagged
 *     for state capture.</li>
 * <li><b>Processor dispatch</b> – looks up the registry with the final
 *     message and hands off to the matching command processor.</li>
 * <li><b>FAWE capture</b> – if the command was not consumed and is a FAWE brush,
 *     its state is captured.</li>
 * </ol>
 */
public class CommandInterceptor implements Listener {
    private final JavaPlugin plugin;
    private final ForeignCommandIndexService foreignCommandIndexService;
    private final CommandProcessorRegistry commandRegistry;
    private final NativeCaptureService nativeCaptureService;
    private final FaweBrushRegistry faweBrushRegistry;
    /** All active preprocessor steps. */
    private final Set<CommandPreprocessorStep> preprocessorSteps;

    @Inject
    public CommandInterceptor(
            JavaPlugin plugin,
            CommandProcessorRegistry commandRegistry,
            NativeCaptureService nativeCaptureService,
            FaweBrushRegistry faweBrushRegistry,
            ForeignCommandIndexService foreignCommandIndexService,
            Set<CommandPreprocessorStep> preprocessorSteps) {
        this.plugin = plugin;
        this.commandRegistry = commandRegistry;
        this.nativeCaptureService = nativeCaptureService;
        this.faweBrushRegistry = faweBrushRegistry;
        this.foreignCommandIndexService = foreignCommandIndexService;
        this.preprocessorSteps = preprocessorSteps;
    }

    /**
     * LOWEST runs before other listeners, so later listeners and the command itself see the
     * rewritten message; events already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();

        // A true result ends handling here, before any rewriting, dispatch or capture.
        if (handleEarlyInterceptions(player, message, event)) {
            return;
        }

        // Rewriting must finish before the label is resolved, so the registry lookup sees the
        // final command rather than the typed one.
        message = runPreprocessingPipeline(player, message, event);

        CommandContext context = resolveCommandContext(player, message);
        dispatchCommand(player, message, context, event);
    }

    /**
     * Runs global aliases and all registered {@link CommandPreprocessorStep}s.
     *
     * <p>Each step receives the output of the previous step. If the message
     * was modified, the Bukkit event is updated with the final string.
     */
    private String runPreprocessingPipeline(Player player, String message, PlayerCommandPreprocessEvent event) {
        message = applyGlobalAliases(player, message);
        // Steps run in the iteration order of the injected Set, each receiving the previous step's
        // output.
        for (CommandPreprocessorStep step : preprocessorSteps) {
            message = step.process(message);
        }
        // Only update the event if something actually changed.
        if (!message.equals(event.getMessage())) {
            event.setMessage(message);
        }
        return message;
    }

    /**
     * Executes the resolved command. If a processor claimed it we cancel the
     * event. Otherwise, if it was a FAWE brush, its state is captured and the
     * event is left to continue.
     */
    private void dispatchCommand(Player player, String message, CommandContext context, PlayerCommandPreprocessEvent event) {
        // A processor returning false does not consume the command: it falls through to FAWE
        // capture and to normal server handling.
        if (context.processor != null && context.processor.process(player, context.label, context.args)) {
            event.setCancelled(true);
            return;
        }

        if (context.isFawe) {
            // Capture happens only for unconsumed commands, and the event stays uncancelled so the
            // command itself still runs.
            nativeCaptureService.captureState(player, context.label, context.args, false);
        }
    }

    /** Parses the raw message into label + args, then tries to find a matching processor. */
    private CommandContext resolveCommandContext(Player player, String message) {
        // Lowercased here, so the processor and brush lookups below see a lowercase label; the
        // label keeps its leading slashes.
        String label = CommandLineFormat.extractLabel(message).toLowerCase();
        String[] args = CommandLineFormat.extractArgs(message, false);

        CommandProcessor processor = commandRegistry.getProcessor(label);
        boolean isFawe = nativeCaptureService.isExternalBrushCommand(label);

        // The synthetic tool route is tried only when neither a processor nor a FAWE brush already
        // claims the label.
        if (processor == null && !isFawe) {
            CommandContext syntheticTool = tryResolveSyntheticTool(player, label, args);
            if (syntheticTool != null) {
                return syntheticTool;
            }
        }

        return new CommandContext(label, args, isFawe, processor);
    }

    /**
     * Fallback for single-slash tool calls that aren't real registered commands.
     * A single-slash alias naming a FAWE tool is rewritten to {@code /tool}
     * with the alias as first argument.
     */
    private CommandContext tryResolveSyntheticTool(Player player, String label, String[] args) {
        if (!player.hasPermission("1b1v.use")) {
            return null;
        }
        if (!CommandLineFormat.isSingleSlash(label)) {
            return null;
        }
        String aliasToCheck = CommandLineFormat.stripSlashes(label);
        // Aliases owned by another command source are left to their owner.
        if (foreignCommandIndexService.isForeignOwned(aliasToCheck)) {
            return null;
        }
        if (!faweBrushRegistry.isTool(aliasToCheck)) {
            return null;
        }
        String syntheticLabel = "/tool";
        String[] syntheticArgs = prependArgument(aliasToCheck, args);
        // For example "/sphere 5", when sphere is a tool, becomes label "/tool" with args
        // ["sphere", "5"]. The event message is not rewritten, and the processor may be null if
        // "/tool" is unregistered.
        return new CommandContext(syntheticLabel, syntheticArgs, true, commandRegistry.getProcessor(syntheticLabel));
    }

    private String[] prependArgument(String firstArg, String[] remainingArgs) {
        // Empty remainingArgs yields a one-element array holding only firstArg.
        String[] result = new String[remainingArgs.length + 1];
        result[0] = firstArg;
        System.arraycopy(remainingArgs, 0, result, 1, remainingArgs.length);
        return result;
    }

    private boolean handleEarlyInterceptions(Player player, String message, PlayerCommandPreprocessEvent event) {
        return false;
    }

    private String applyGlobalAliases(Player player, String message) {
        return message;
    }

    /**
     * processor is null when no registry entry matched the label.
     */
    private record CommandContext(
            String label,
            String[] args,
            boolean isFawe,
            CommandProcessor processor) {

    }
}
