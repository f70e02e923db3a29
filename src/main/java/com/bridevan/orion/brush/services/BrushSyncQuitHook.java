/*
 * When a player quits, syncs the main-hand tool through BrushSyncService.syncActiveTool so that
 * FAWE brush settings are captured in a snapshot.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.framework.session.QuitCleanupHook;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public class BrushSyncQuitHook implements QuitCleanupHook {

    private final BrushSyncService brushSyncService;

    @Inject
    public BrushSyncQuitHook(BrushSyncService brushSyncService) {
        this.brushSyncService = brushSyncService;
    }

    @Override
    public void onQuit(Player player) {
        brushSyncService.syncActiveTool(player);
    }
}
