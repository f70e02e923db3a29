/*
 * Keeps session data written to storage while the server runs. start schedules an asynchronous
 * timer that writes a light snapshot of each online player's session. shutdownSync cancels that
 * timer and then does one full save on the calling thread. Both paths go through
 * saveOnlineSessions, which skips players without a session and players the session manager
 * reports as not savable.
 */
package com.bridevan.orion.framework.session;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.StorageManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Saves the sessions of online players every five minutes, and all of them on shutdown.
 */
@Singleton
public class SessionPersistenceOrchestrator {

    /** 6000 ticks is five minutes at 20 ticks per second. */
    private static final long AUTOSAVE_TICKS = 6000L;

    private final JavaPlugin plugin;
    private final OrionSessionManager sessionManager;
    private final StorageManager storageManager;
    /**
     * Null until start runs and null again after shutdownSync, so start can schedule a new timer
     * after a shutdown.
     */
    private BukkitTask autosaveTask;

    @Inject
    public SessionPersistenceOrchestrator(JavaPlugin plugin, OrionSessionManager sessionManager,
                                          StorageManager storageManager) {
        this.plugin = plugin;
        this.sessionManager = sessionManager;
        this.storageManager = storageManager;
    }

    public void start() {
        // A second start call returns here and never schedules a second timer.
        if (autosaveTask != null) return;
        // The delay equals the period, so the first autosave only comes one full period after
        // start.
        autosaveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> saveOnlineSessions(false),
                AUTOSAVE_TICKS, AUTOSAVE_TICKS);
    }

    /** Saves every live session whose load did not fail; runs before storage closes. */
    public void shutdownSync() {
        if (autosaveTask != null) {
            autosaveTask.cancel();
            autosaveTask = null;
        }
        // Shutdown writes the whole session rather than the light snapshot the timer writes.
        saveOnlineSessions(true);
    }

    /** Saves each online player's session unless its load failed: all of it, or the light part. */
    private void saveOnlineSessions(boolean full) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            OrionPlayerSession session = sessionManager.getSession(player);
            if (session == null || !sessionManager.isSavable(player.getUniqueId())) continue;
            try {
                if (full) {
                    storageManager.saveSessionSync(player.getUniqueId(), player.getName(), session);
                } else {
                    storageManager.saveLightSnapshotSync(player.getUniqueId(), player.getName(), session);
                }
            } catch (RuntimeException e) {
                // One failed save is logged and the other players are still saved.
                plugin.getLogger().log(Level.SEVERE, "Could not save the session of " + player.getName(), e);
            }
        }
    }
}
