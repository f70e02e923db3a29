/*
 * Holds one recolor menu session per player UUID in a concurrent map, so a session survives
 * between menu openings. getExisting returns null when there is none. The MONITOR quit listener
 * drops the entry when the player leaves, and the next open then starts a fresh session.
 */
package com.bridevan.orion.recolor.presentation.gui;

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
import org.jetbrains.annotations.Nullable;

@Singleton
public class RecolorSessionStore implements Listener {

    private final Map<UUID, RecolorGuiSession> sessions = new ConcurrentHashMap<>();

    @Inject
    public RecolorSessionStore() {
    }

    @Nullable
    public RecolorGuiSession getExisting(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public void put(Player player, RecolorGuiSession session) {
        sessions.put(player.getUniqueId(), session);
    }

    public void remove(Player player) {
        sessions.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
    }
}
