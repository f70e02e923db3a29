/*
 * Collects all LoginNotification bindings and orders them once by descending priority. On each
 * check it sends every applicable, non-empty notice and then reports it as shown.
 */
package com.bridevan.orion.framework.notification;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Shows a player every login notice that applies to them, highest priority first.
 */
@Singleton
public class NotificationDigestService {

    private final List<LoginNotification> notifications;

    @Inject
    public NotificationDigestService(Set<LoginNotification> notifications) {
        // Sorted at construction: a notice with priority 100 goes before one with 50, and equal
        // priorities keep the set's iteration order.
        this.notifications = notifications.stream()
                .sorted(Comparator.comparingInt(LoginNotification::getPriority).reversed())
                .toList();
    }

    /** Runs on the main thread. */
    public void checkNow(Player player) {
        for (LoginNotification notification : notifications) {
            if (!notification.shouldNotify(player)) continue;
            Component message = notification.render(player);
            if (message == null || Component.empty().equals(message)) continue;
            player.sendMessage(message);
            // Runs only after the message was sent, so a skipped notice never starts its cooldown.
            notification.onShown(player);
        }
    }
}
