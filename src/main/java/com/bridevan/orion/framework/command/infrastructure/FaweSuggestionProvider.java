package com.bridevan.orion.framework.command.infrastructure;

import com.google.inject.Inject;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extension.platform.PlatformCommandManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;
import org.enginehub.piston.CommandManager;
import org.enginehub.piston.inject.InjectedValueStore;
import org.enginehub.piston.inject.Key;
import org.enginehub.piston.inject.MapBackedValueStore;
import org.enginehub.piston.suggestion.Suggestion;

/**
 * FAWE Suggestion Provider.
 * Queries FAWE's Piston command manager for tab-complete suggestions.
 */
public class FaweSuggestionProvider {

    private final WorldEditPlugin worldEditPlugin;

    @Inject
    public FaweSuggestionProvider(WorldEditPlugin worldEditPlugin) {
        this.worldEditPlugin = worldEditPlugin;
    }

    /**
     * Get suggestions from FAWE for a sub-command.
     *
     * @param player                The player requesting suggestions.
     * @param args                  Current user arguments.
     * @param fakeCommandTemplate   Template like "//calc" or "//replace" to match the correct command structure.
     * @return List of FAWE suggestions.
     */
    public List<String> getFaweSuggestions(Player player, String[] args, String fakeCommandTemplate) {
        // Each template word after the first consumes one leading user arg. Template "//br sphere"
        // with args ["x", "stone"] sends ["//br", "sphere", "stone"].
        return dispatchSuggestions(player, buildTemplateArguments(fakeCommandTemplate, args));
    }

    /**
     * Get global FAWE suggestions for the main command (e.g. //calc).
     *
     * @param player    The player requesting suggestions.
     * @param pistonCmd The command label (e.g. //calc).
     * @param args      The command arguments.
     * @return List of FAWE suggestions.
     */
    public List<String> getGlobalFaweSuggestions(Player player, String pistonCmd, String[] args) {
        return dispatchSuggestions(player, buildGlobalArguments(pistonCmd, args));
    }

    private List<String> dispatchSuggestions(Player player, List<String> commandArguments) {
        // Without the WorldEdit plugin there are simply no suggestions.
        if (worldEditPlugin == null) return Collections.emptyList();

        try {
            InjectedValueStore store = createPistonStore(player);
            return executePistonQuery(store, commandArguments);
        } catch (Exception e) { // Broad(Exception): FAWE cross-plugin call isn't typed; fails closed via empty list below
            // Fail closed on FAWE API drift rather than crash tab-complete
            return Collections.emptyList();
        }
    }

    private List<String> buildGlobalArguments(String pistonCmd, String[] args) {
        // Piston expects the label as the first element, followed by the raw tokens, including a
        // trailing "".
        List<String> commandArguments = new ArrayList<>(args.length + 1);
        commandArguments.add(pistonCmd);
        Collections.addAll(commandArguments, args);
        return commandArguments;
    }

    private List<String> executePistonQuery(InjectedValueStore store, List<String> mutatedArgs) {
        // Failures here and in store creation both end in an empty list, so tab completion never
        // sees an exception.
        try {
            CommandManager pistonManager = getPistonCommandManager();
            Set<Suggestion> suggestions = pistonManager.getSuggestions(store, mutatedArgs);
            return extractSuggestionStrings(suggestions);
        } catch(Exception e) { // Broad(Exception): FAWE Piston query is a black-box cross-plugin call; fail closed
            return Collections.emptyList();
        }
    }

    private CommandManager getPistonCommandManager() {
        // The manager is looked up on every query rather than cached.
        PlatformCommandManager pcm = WorldEdit.getInstance().getPlatformManager().getPlatformCommandManager();
        return pcm.getCommandManager();
    }

    private List<String> extractSuggestionStrings(Set<Suggestion> suggestions) {
        // The empty result is immutable, so callers must not add to the returned list.
        if ((suggestions == null) || suggestions.isEmpty()) return Collections.emptyList();
        List<String> result = new ArrayList<>(suggestions.size());
        for (Suggestion s : suggestions) {
            result.add(s.getSuggestion());
        }
        return result;
    }

    private InjectedValueStore createPistonStore(Player player) {
        InjectedValueStore store = MapBackedValueStore.create();
        Actor actor = worldEditPlugin.wrapCommandSender(player);
        // Both the Actor and the WorldEdit Player keys are injected, each bound to a single
        // wrapper made for this query.
        store.injectValue(Key.of(Actor.class), context -> Optional.of(actor));
        com.sk89q.worldedit.entity.Player wePlayer = worldEditPlugin.wrapPlayer(player);
        store.injectValue(Key.of(com.sk89q.worldedit.entity.Player.class), context -> Optional.of(wePlayer));
        return store;
    }

    private List<String> buildTemplateArguments(String template, String[] args) {
        // The command template (e.g., "//calc") replaces the leading raw args
        // so Piston matches the correct command structure for commands like //replace
        List<String> commandArguments = new ArrayList<>();
        String[] templateWords = template.split(" ");
        Collections.addAll(commandArguments, templateWords);

        // Add only remaining args beyond the template
        int consumedArgsCount = templateWords.length - 1;
        // If there are fewer args than consumed template words, only the template words are sent.
        for (int i = consumedArgsCount; i < args.length; i++) {
            commandArguments.add(args[i]);
        }
        return commandArguments;
    }
}
