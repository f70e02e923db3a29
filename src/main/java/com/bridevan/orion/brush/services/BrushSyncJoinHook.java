/*
 * Restores the brush for the item in the player's main hand when the player joins, through
 * BrushSyncService.restoreActiveTool. The boolean result of that call is ignored.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.framework.session.JoinRestoreHook;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public class BrushSyncJoinHook implements JoinRestoreHook {

    private final BrushSyncService brushSyncService;

    @Inject
    public BrushSyncJoinHook(BrushSyncService brushSyncService) {
        this.brushSyncService = brushSyncService;
    }

    @Override
    public void onJoin(Player player) {
        brushSyncService.restoreActiveTool(player, player.getInventory().getItemInMainHand());
    }
}
