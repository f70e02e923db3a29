/*
 * Quit cleanup hook that hands the leaving player's UUID to BrushStateManager.cleanupSession; it
 * is a singleton and keeps no state of its own.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.framework.session.QuitCleanupHook;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public class BrushStateQuitHook implements QuitCleanupHook {

    private final BrushStateManager brushStateManager;

    @Inject
    public BrushStateQuitHook(BrushStateManager brushStateManager) {
        this.brushStateManager = brushStateManager;
    }

    @Override
    public void onQuit(Player player) {
        brushStateManager.cleanupSession(player.getUniqueId());
    }
}
