/*
 * Keeps one GuiSession per player UUID, created on first request and dropped when the player
 * quits. Callers get a session through getSession; the quit listener closes the open inventory
 * before removing the session, so a returning player starts with default state.
 */
package com.bridevan.orion.framework.gui.session;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class GuiStateManager implements Listener {

    /**
     * A concurrent map, so computeIfAbsent creates at most one session per UUID even when calls
     * overlap.
     */
    private final Map<UUID, GuiSession> sessions = new ConcurrentHashMap<>();

    @Inject
    public GuiStateManager(JavaPlugin plugin) {}

    public GuiSession getSession(Player player) {
        // New sessions start with null schematic and favourites directories.
        return sessions.computeIfAbsent(player.getUniqueId(), uuid -> {
            File rootDir = null;
            File favDir = null;
            return new GuiSession(rootDir, favDir);
        });
    }

    public void cleanupPlayer(UUID uuid) {
        sessions.remove(uuid);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerQuit(PlayerQuitEvent event) {
        event.getPlayer().closeInventory();
        cleanupPlayer(event.getPlayer().getUniqueId());
    }
}
