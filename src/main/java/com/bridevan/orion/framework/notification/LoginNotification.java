/*
 * Defines one kind of login notice, which NotificationDigestService checks, renders and marks as
 * shown, in that order.
 */
package com.bridevan.orion.framework.notification;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * A notice shown to a player when they join (and on /1b1v checkupdate).
 */
public interface LoginNotification {

    /**
     * False skips render and onShown for this player.
     */
    boolean shouldNotify(Player player);

    /** The notice; Component.empty() shows nothing. */
    Component render(Player player);

    /** Called after the notice was shown, e.g. to start its cooldown. */
    void onShown(Player player);

    /** Higher values are shown first. */
    int getPriority();
}
