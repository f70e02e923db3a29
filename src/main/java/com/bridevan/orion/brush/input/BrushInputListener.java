/*
 * Routes main-hand left and right clicks to the brush manager. Each click first restores the brush
 * state for the held tool, then lets the manager handle it. If the manager reports the click
 * consumed, the event is cancelled and both block and item use are denied, so vanilla behaviour
 * does not also run.
 */
package com.bridevan.orion.brush.input;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.services.BrushSyncService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@Singleton
public class BrushInputListener implements Listener {

    private final BrushManager brushManager;
    private final BrushSyncService brushSyncService;

    @Inject
    public BrushInputListener(BrushManager brushManager, BrushSyncService brushSyncService) {
        this.brushManager = brushManager;
        this.brushSyncService = brushSyncService;
    }

    /**
     * Runs at HIGHEST, after most other listeners, and still runs when the event is already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLeftClick(PlayerInteractEvent e) {
        if (!isMainHand(e) || !isLeftClick(e.getAction()))
            return;

        syncActiveTool(e);
        if (brushManager.handleLeftClick(e)) {
            suppressVanillaInteraction(e);
        }
    }

    /**
     * Runs at LOWEST, before most other listeners, so a consumed right click is cancelled before
     * they see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onRightClick(PlayerInteractEvent e) {
        if (!isMainHand(e) || !isRightClick(e.getAction()))
            return;

        syncActiveTool(e);
        if (brushManager.handleRightClick(e)) {
            suppressVanillaInteraction(e);
        }
    }

    private boolean isMainHand(PlayerInteractEvent e) {
        // The event fires once per hand; filtering to HAND stops a single click being handled
        // twice.
        return e.getHand() == EquipmentSlot.HAND;
    }

    private boolean isLeftClick(Action action) {
        return action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;
    }

    private boolean isRightClick(Action action) {
        return action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
    }

    private void syncActiveTool(PlayerInteractEvent e) {
        ItemStack item = e.getPlayer().getInventory().getItemInMainHand();
        brushSyncService.restoreActiveTool(e.getPlayer(), item);
    }

    private void suppressVanillaInteraction(PlayerInteractEvent e) {
        e.setCancelled(true);
        e.setUseInteractedBlock(Event.Result.DENY);
        e.setUseItemInHand(Event.Result.DENY);
    }
}
