/*
 * Handles PlayerQuitEvent at MONITOR priority. The injected hooks get the Player before the
 * session manager forgets it. The save reads the session by player before it is removed by UUID.
 * Removal sits in a finally block, so a save that throws still drops the session while the
 * exception leaves the handler. A null or unsavable session is dropped without a save.
 */
package com.bridevan.orion.framework.session;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.StorageManager;
import com.google.inject.Inject;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * On quit: runs the cleanup hooks while the player is still there, saves the session (unless its
 * load failed) and drops it.
 */
public class SessionLifecycleListener implements Listener {

    private final OrionSessionManager sessionManager;
    private final StorageManager storageManager;
    /**
     * Hooks run in this set's iteration order; nothing here orders them.
     */
    private final Set<QuitCleanupHook> cleanupHooks;

    @Inject
    public SessionLifecycleListener(OrionSessionManager sessionManager, StorageManager storageManager,
                                    Set<QuitCleanupHook> cleanupHooks) {
        this.sessionManager = sessionManager;
        this.storageManager = storageManager;
        this.cleanupHooks = cleanupHooks;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        for (QuitCleanupHook hook : cleanupHooks) {
            hook.onQuit(player);
        }
        OrionPlayerSession session = sessionManager.getSession(player);
        try {
            if (session != null && sessionManager.isSavable(uuid)) {
                storageManager.saveSessionSync(uuid, player.getName(), session);
            }
        } finally {
            // Reached after every path through the try, including a skipped save.
            sessionManager.removeSession(uuid);
        }
    }
}
