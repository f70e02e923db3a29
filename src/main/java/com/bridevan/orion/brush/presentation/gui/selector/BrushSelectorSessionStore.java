/*
 * Keeps one BrushSelectorSession per player UUID in a concurrent map, created lazily on first
 * lookup and removed when the player quits, so selector state persists across menu reopenings but
 * not across reconnects.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Stores mutable per-player selector state for the brush selection menu.
 */
@Singleton
public class BrushSelectorSessionStore implements Listener {

    private final Map<UUID, BrushSelectorSession> sessions = new ConcurrentHashMap<>();

    @Inject
    public BrushSelectorSessionStore() {
        // Default constructor
    }

    public BrushSelectorSession getOrCreate(Player player) {
        // computeIfAbsent makes lookup and creation a single atomic step, so concurrent calls for
        // one player receive the same session instance.
        return sessions.computeIfAbsent(player.getUniqueId(), ignored -> new BrushSelectorSession());
    }

    /**
     * MONITOR priority runs this after the other quit handlers, so those handlers can still read
     * the session before it is removed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
    }
}
