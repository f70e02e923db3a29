/*
 * Handles player joins in two independent steps. A fresh session is registered before the stored
 * state is loaded into it, and the load's outcome either marks the session as failed or runs every
 * JoinRestoreHook. Separately, players holding the admin notice permission get the login notice
 * digest two seconds later, on the main thread.
 */
package com.bridevan.orion.framework.session;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.notification.NotificationDigestService;
import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.LoadOutcome;
import com.bridevan.orion.framework.storage.StorageManager;
import com.google.inject.Inject;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On join: creates the session, loads the stored state into it and then runs the restore hooks;
 * shows login notices to admins a moment later.
 */
public class JoinListener implements Listener {

    /** Two seconds, so the notices come after the server's own join messages. */
    private static final long NOTICE_DELAY_TICKS = 40L;

    private final OrionSessionManager sessionManager;
    private final StorageManager storageManager;
    private final Set<JoinRestoreHook> restoreHooks;
    private final NotificationDigestService digestService;
    private final TaskRunner taskRunner;

    @Inject
    public JoinListener(OrionSessionManager sessionManager, StorageManager storageManager,
                        Set<JoinRestoreHook> restoreHooks, NotificationDigestService digestService,
                        TaskRunner taskRunner) {
        this.sessionManager = sessionManager;
        this.storageManager = storageManager;
        this.restoreHooks = restoreHooks;
        this.digestService = digestService;
        this.taskRunner = taskRunner;
    }

    /**
     * LOW priority runs before NORMAL and higher join handlers, so they already find a session.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Created before the load so the loaded state has a session to fill; it also clears any
        // earlier failure mark.
        OrionPlayerSession session = sessionManager.createSession(player);
        storageManager.loadPlayerState(player, session, outcome -> {
            if (outcome == LoadOutcome.FAILED) {
                // A failed load leaves the session marked unsavable and skips the restore hooks,
                // so nothing restores from, or saves over, incomplete state.
                sessionManager.markLoadFailed(player.getUniqueId());
                return;
            }
            for (JoinRestoreHook hook : restoreHooks) {
                hook.onJoin(player);
            }
        });

        if (player.hasPermission("1b1v.admin.notice")) {
            taskRunner.runSyncLater(() -> {
                // Checked again when the task runs, because the player may leave during the delay.
                if (player.isOnline()) digestService.checkNow(player);
            }, NOTICE_DELAY_TICKS);
        }
    }
}
