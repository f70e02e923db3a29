/*
 * Records, per label, the command that was displaced, in a concurrent map that callers can only
 * read through view.
 */
package com.bridevan.orion.framework.command.infrastructure;

import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;

/**
 * Labels whose previous owner was evicted for one of the plugin's dummy commands.
 */
@Singleton
public class TakeoverRegistry {

    private final Map<String, Command> takenOver = new ConcurrentHashMap<>();

    public void register(String label, Command command) {
        // A second registration for the same label replaces the first.
        takenOver.put(label, command);
    }

    public Map<String, Command> view() {
        // A read-only live view: later registrations show up in it.
        return Collections.unmodifiableMap(takenOver);
    }
}
