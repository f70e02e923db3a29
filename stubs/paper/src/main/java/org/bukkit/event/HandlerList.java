// Stand-in for Bukkit's HandlerList: the listeners of one event type, kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public record RegisteredListener(Listener listener, Plugin plugin, EventPriority priority,
                                     boolean ignoreCancelled, Consumer<Event> executor) {
    }

    /**
     * Registering the same listener twice just adds it again; Bukkit throws IllegalStateException
     * for a duplicate.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::priority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    public List<RegisteredListener> getRegisteredListeners() { return listeners; }

    public void unregister(Listener listener) { listeners.removeIf(r -> r.listener() == listener); }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList h : ALL) h.listeners.removeIf(r -> r.plugin() == plugin);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList h : ALL) h.unregister(listener);
    }
}
