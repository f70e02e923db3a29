/*
 * Builds Adventure text components that act as buttons, each with a colour, a click action and
 * white hover text.
 */
package com.bridevan.orion.framework.notification;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Clickable chat buttons of login notices.
 */
public final class NotificationButtons {

    private NotificationButtons() {
    }

    /** Opens the URL when clicked. */
    public static Component linkButton(String label, String url, String hover) {
        // Aqua marks link buttons and gray marks command buttons, so the two kinds look different
        // in one line.
        return Component.text(label, NamedTextColor.AQUA)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(HoverEvent.showText(Component.text(hover, NamedTextColor.WHITE)));
    }

    /** Runs the command as the player when clicked. */
    public static Component commandButton(String label, String command, String hover) {
        // The command text is sent as if the player typed it, so the player's own permissions
        // apply.
        return Component.text(label, NamedTextColor.GRAY)
                .clickEvent(ClickEvent.runCommand(command))
                .hoverEvent(HoverEvent.showText(Component.text(hover, NamedTextColor.WHITE)));
    }
}
