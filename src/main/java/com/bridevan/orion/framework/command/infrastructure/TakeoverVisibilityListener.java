/*
 * Adds the label of each takeover dummy in the takeover registry to the command list sent to a
 * player, when the player passes that dummy's permission check. Running at HIGH priority puts it
 * after LOWEST, LOW and NORMAL listeners, so labels they removed are added back for permitted
 * players.
 */
package com.bridevan.orion.framework.command.infrastructure;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

/**
 * Keeps takeover dummies visible in the client command tree for players
 * who pass their permission check.
 */
@Singleton
public class TakeoverVisibilityListener implements Listener {

    private final TakeoverRegistry takeoverRegistry;

    @Inject
    public TakeoverVisibilityListener(TakeoverRegistry takeoverRegistry) {
        this.takeoverRegistry = takeoverRegistry;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onCommandSend(PlayerCommandSendEvent event) {
        Player player = event.getPlayer();
        // Entries added to this event collection become part of the command tree sent to the
        // client.
        Collection<String> visible = event.getCommands();
        for (Map.Entry<String, Command> entry : takeoverRegistry.view().entrySet()) {
            // The silent check tests the permission without sending the player a denial message.
            if (entry.getValue().testPermissionSilent(player)) {
                visible.add(entry.getKey());
            }
        }
    }
}
