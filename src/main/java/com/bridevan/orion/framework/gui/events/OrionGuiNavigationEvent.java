/*
 * Bukkit event that asks for a given menu type to be opened for a player, with an optional context
 * object. Listeners register against one static handler list, which both getHandlers and
 * getHandlerList return.
 */
package com.bridevan.orion.framework.gui.events;

import com.bridevan.orion.framework.gui.data.enums.MenuType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OrionGuiNavigationEvent extends Event {
    /**
     * Bukkit looks up the static getHandlerList on the event class, so one list is shared by every
     * instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final MenuType targetMenu;
    private final Object context; // Optional context data

    public OrionGuiNavigationEvent(Player player, MenuType targetMenu, Object context) {
        this.player = player;
        this.targetMenu = targetMenu;
        this.context = context;
    }

    /**
     * The two-argument form leaves the context null, so getContext callers must handle null.
     */
    public OrionGuiNavigationEvent(Player player, MenuType targetMenu) {
        this(player, targetMenu, null);
    }

    public Player getPlayer() {
        return player;
    }

    public MenuType getTargetMenu() {
        return targetMenu;
    }

    public Object getContext() {
        return context;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
