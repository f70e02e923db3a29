/*
 * Saves a tool's brush as passive whenever the tool leaves the player's hand through a slot
 * switch, a drop or a quit. It also resolves the brush state for a tool newly brought into hand.
 * All handlers run at MONITOR, after other listeners have decided the outcome.
 */
package com.bridevan.orion.brush.input;

import com.bridevan.orion.brush.services.BrushSyncService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

@Singleton
public class ToolCaptureListener implements Listener {

    private final BrushSyncService brushSyncService;
    private final BrushStateManager brushStateManager;

    @Inject
    public ToolCaptureListener(BrushSyncService brushSyncService, BrushStateManager brushStateManager) {
        this.brushSyncService = brushSyncService;
        this.brushStateManager = brushStateManager;
    }

    // 1. Slot Switching (1-9 or Scroll)
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemSwitch(PlayerItemHeldEvent e) {
        Player player = e.getPlayer();

        // Because of ignoreCancelled, a slot change cancelled elsewhere, such as by scroll mode,
        // is skipped here, so the held tool is not saved as passive.
        ItemStack oldItem = player.getInventory().getItem(e.getPreviousSlot());
        // Empty slots may come back as null or as AIR; both are skipped.
        if (oldItem != null && oldItem.getType() != Material.AIR) {
            brushSyncService.savePassiveTool(player, oldItem);
        }

        ItemStack newItem = player.getInventory().getItem(e.getNewSlot());
        if (newItem != null && newItem.getType() != Material.AIR) {
            // The return value is unused; the call is made for the resolution itself, before the
            // player first clicks with the tool.
            brushStateManager.resolveActiveState(player, newItem.getType());
        }
    }

    // 2. Dropping the Tool (Q Key)
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDrop(PlayerDropItemEvent e) {
        // 'e.getItemDrop()' is the entity, 'getItemStack()' is the item data
        ItemStack droppedItem = e.getItemDrop().getItemStack();

        // The stack is taken from the spawned item entity, and an AIR stack saves nothing.
        if (droppedItem.getType() != Material.AIR) {
            brushSyncService.savePassiveTool(e.getPlayer(), droppedItem);
        }
    }

    // 3. Disconnect / Quit
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        // Save whatever is currently in hand before we lose it
        ItemStack currentItem = player.getInventory().getItemInMainHand();
        // PlayerQuitEvent cannot be cancelled, so this handler has no ignoreCancelled flag; an
        // empty hand saves nothing.
        if (currentItem.getType() != Material.AIR) {
            brushSyncService.savePassiveTool(player, currentItem);
        }
    }
}
