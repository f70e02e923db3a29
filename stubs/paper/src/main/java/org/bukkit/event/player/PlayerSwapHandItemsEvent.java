// Stand-in for Bukkit's PlayerSwapHandItemsEvent (the F key).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Carries no main-hand or off-hand item, unlike Bukkit's event, which takes both and lets
     * listeners change them.
     */
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }

}
