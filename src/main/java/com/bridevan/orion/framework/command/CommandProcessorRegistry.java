package com.bridevan.orion.framework.command;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@Singleton
public class CommandProcessorRegistry {

    private final Map<String, CommandProcessor> commandMap = new HashMap<>();

    @Inject
    public CommandProcessorRegistry() {
    }

    /**
     * Registers all aliases provided by the processor to the registry.
     *
     * @param processor The processor to register.
     */
    public void register(CommandProcessor processor) {
        for (String command : processor.getCommands()) {
            // Keys are stored lowercase. A label shared by two processors maps to whichever
            // registered last.
            commandMap.put(command.toLowerCase(), processor);
        }
    }

    /**
     * Retrieves a processor for a given command alias.
     *
     * @param label The command alias.
     * @return The handling processor or null.
     */
    public @Nullable CommandProcessor getProcessor(String label) {
        if (label == null) return null;
        // The query is lowercased too, so lookups ignore case.
        return commandMap.get(label.toLowerCase());
    }

    /**
     * Gets all registered command aliases.
     *
     * @return A set of all registered aliases.
     */
    public Set<String> getRegisteredCommands() {
        // This is the map's live key view, so it reflects later registrations.
        return commandMap.keySet();
    }
}
