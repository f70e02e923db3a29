package com.bridevan.orion.framework.command.infrastructure;

import com.bridevan.orion.framework.command.CommandProcessor;
import com.bridevan.orion.framework.command.CommandProcessorRegistry;
import com.destroystokyo.paper.event.server.AsyncTabCompleteEvent;
import com.google.inject.Inject;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Global listener for command tab completion.
 * Separates handling for Orion-native commands and FAWE commands to ensure robust fallback logic.
 */
public class GlobalCommandTabListener implements Listener {

    private final CommandProcessorRegistry commandRegistry;
    private final FaweSuggestionProvider faweSuggestionProvider;

    @Inject
    public GlobalCommandTabListener(
            CommandProcessorRegistry commandRegistry,
            FaweSuggestionProvider faweSuggestionProvider) {
        this.commandRegistry = commandRegistry;
        this.faweSuggestionProvider = faweSuggestionProvider;
    }

    @EventHandler
    public void onAsyncTabComplete(AsyncTabCompleteEvent event) {
        String buffer = event.getBuffer();
        // Only command buffers are handled; chat completion is left alone.
        if ((buffer == null) || buffer.isEmpty() || !buffer.startsWith("/")) return;

        // Ensure sender is Player
        if (!(event.getSender() instanceof Player player)) return;

        // 1. Parse and Normalize Command Context
        TabCommandContext ctx = parseAndNormalize(buffer, player);
        if (ctx == null) return; // Command ignored (e.g. Arceon brush)

        // 2. Try Orion Command First (Strict Precedence)
        if (tryHandleOrionCommand(event, player, ctx)) return;

        // 3. Handle FAWE Commands
        if (isFaweCommand(ctx.effectiveLabel())) handleFaweCommand(event, player, ctx);
    }

    /**
     * Extracts command parts and applies the "Arceon Ignore" rule.
     */
    private TabCommandContext parseAndNormalize(String buffer, Player player) {
        // First word, lower-cased, slashes kept — extractLabel never throws
        // (treats a slash-only buffer as its own label, yielding cmd = "").
        String rawLabel = CommandLineFormat.extractLabel(buffer).toLowerCase();
        // rawLabel keeps its slashes, so "//set" and "/set" stay distinct. cleanLabel drops them,
        // e.g. "//ArcBrush" becomes "arcbrush".
        String cleanLabel = CommandLineFormat.cleanAlias(rawLabel);

        // Ignore Arceon brush commands - let Arceon plugin handle them
        if (isIgnoredArceonCommand(cleanLabel)) return null;

        String effectiveLabel = resolveEffectiveLabel(rawLabel, cleanLabel, player);
        // For example, "//set" gives cmd "set".
        String cmd = CommandLineFormat.stripSlashes(effectiveLabel);

        // preserveTrailingEmpty=true: when the buffer ends with a single space,
        // callers see a trailing "" so downstream tab-complete dispatchers can
        // branch on "user just hit space to start a new token" vs "user is mid-token".
        String[] args = CommandLineFormat.extractArgs(buffer, /*preserveTrailingEmpty*/ true);

        return new TabCommandContext(effectiveLabel, cmd, args);
    }

    private boolean isIgnoredArceonCommand(String cleanLabel) {
        return cleanLabel.equals("arcbrush") || cleanLabel.equals("arceon") || cleanLabel.equals("ezbr") || cleanLabel.equals("ezbrush");
    }

    private String resolveEffectiveLabel(String rawLabel, String cleanLabel, Player player) {
        return rawLabel;
    }

    /**
     * Attempts to find an Orion command and collect its tab completions.
     *
     * @return true if Orion handled the command (and we aborted falling through)
     */
    private boolean tryHandleOrionCommand(AsyncTabCompleteEvent event, Player player, TabCommandContext ctx) {
        // The lookup uses the slash-kept label, e.g. "//set", not "set".
        CommandProcessor processor = commandRegistry.getProcessor(ctx.effectiveLabel());
        if (processor == null) return false;

        List<String> suggestions = processor.onTabComplete(player, ctx.cmd(), ctx.args());

        // Fallback: If Orion command succeeded but yielded no suggestions,
        // and it allows fallback, let it flow to FAWE Logic
        if (((suggestions != null) && !suggestions.isEmpty()) || !processor.allowsForeignTabFallback()) {
            // Marking the event handled makes Paper use these async completions instead of running
            // its normal completion.
            event.setHandled(true);
            if ((suggestions != null) && !suggestions.isEmpty()) {
                for (String s : suggestions) {
                    event.completions().add(AsyncTabCompleteEvent.Completion.completion(s));
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Handles suggestions for standard FAWE commands.
     */
    private void handleFaweCommand(AsyncTabCompleteEvent event, Player player, TabCommandContext ctx) {
        // For example, "//set" becomes "/set" for Piston.
        String pistonCmd = CommandLineFormat.formatForPiston(ctx.effectiveLabel());
        List<String> finalSuggestions = faweSuggestionProvider.getGlobalFaweSuggestions(player, pistonCmd, ctx.args());

        // With nothing found the event stays unhandled, so the server's normal completion still
        // runs.
        if ((finalSuggestions != null) && !finalSuggestions.isEmpty()) {
            event.setHandled(true);
            for (String s : finalSuggestions) {
                event.completions().add(AsyncTabCompleteEvent.Completion.completion(s));
            }
        }
    }

    private boolean isFaweCommand(String label) {
        // The "//" prefix matches every double-slash label. The rest are exact single-slash
        // labels.
        return label.startsWith("//") || label.equals("/brush") || label.equals("/br") || label.equals("/tool") || label.equals("/mask") || label.equals("/gmask");
    }

    /**
     * Internal record to hold parsed command context.
     */
    private record TabCommandContext(String effectiveLabel, String cmd, String[] args) {}
}
