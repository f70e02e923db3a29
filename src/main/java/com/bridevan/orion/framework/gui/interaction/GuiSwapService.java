/*
 * Implements a pick-up-and-drop swap between GUI entries. prepareDrag records the source key on
 * the session and shows the icon on the cursor, consumeSwap hands back that key when the drop
 * lands, and cancelSwap clears both. Swap state lives only in the session's swapSourceKey, and
 * isSwapping is true while it is set. Cursor updates are scheduled onto the main server thread for
 * the next tick.
 */
package com.bridevan.orion.framework.gui.interaction;

import com.bridevan.orion.framework.compat.InventoryViewCompat;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class GuiSwapService {

    private final JavaPlugin plugin;

    @Inject
    public GuiSwapService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void prepareDrag(Player player, GuiSession session, String sourceKey, ItemStack icon) {
        if (session == null || sourceKey == null || icon == null)
            return;

        session.setSwapSourceKey(sourceKey);

        // Hold the item on cursor to simulate "grabbing" it
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Rechecked inside the task because a consume or cancel may run before it fires, in
            // which case no icon is placed.
            if (player.getOpenInventory() != null && session.isSwapping()) {
                // A copy is placed so the cursor item is separate from the caller's icon.
                player.setItemOnCursor(icon.clone());
            }
        });
    }

    public String consumeSwap(Player player, GuiSession session) {
        if (session == null || !session.isSwapping())
            return null;

        // Read before cancelSwap, which clears the key.
        String sourceKey = session.getSwapSourceKey();
        cancelSwap(player, session); // Reset cursor and state
        return sourceKey;
    }

    public void cancelSwap(Player player, GuiSession session) {
        if (session != null) {
            session.clearSwapSourceKey();
        }

        if (player != null) {
            // Clear bukkit internal cursor
            player.setItemOnCursor(null);

            // Force client inventory sync to prevent ghost items
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Repeated on the next tick through both the compat helper and the player, then
                // the client inventory is resent.
                InventoryViewCompat.setCursor(player, null);
                player.setItemOnCursor(null);
                player.updateInventory();
            });
        }
    }
}
