/*
 * Toggles update notifications for the player who runs "notice", with the current snooze state
 * choosing the branch. When the player is snoozed, the snooze and that player's per-key cooldowns
 * are both cleared, so prompts can resume at once. Otherwise a 60-day snooze is set. Console
 * senders are refused with a message.
 */
package com.bridevan.orion.framework.integration.versioncheck.command;

import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.integration.versioncheck.UpdateNotificationCooldownService;
import com.bridevan.orion.framework.integration.versioncheck.UpdateNotificationSnoozeService;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code notice} — toggle the running player's update notifications.
 * Sending the command snoozes (turns off) prompts for 60 days. Sending it again immediately
 * clears the snooze and the player's cooldowns, turning them back on.
 */
public class UpdateNotifySubcommand implements OrionSubCommand {

    private final UpdateNotificationSnoozeService snoozeService;
    private final UpdateNotificationCooldownService cooldownService;

    @Inject
    public UpdateNotifySubcommand(UpdateNotificationSnoozeService snoozeService,
                                  UpdateNotificationCooldownService cooldownService) {
        this.snoozeService = snoozeService;
        this.cooldownService = cooldownService;
    }

    @Override
    public String getName() {
        return "notice";
    }

    @Override
    public String getPermission() {
        return "1b1v.admin.notice";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Snooze and cooldowns are keyed by player UUID, so a non-player has nothing to toggle; it
        // gets its own error message and true is returned.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§8[§b1b1v§8] §cThis command can only be used by a player.");
            return true;
        }

        UUID uuid = player.getUniqueId();
        // Example: the first run by a player with no snooze takes the else branch and turns
        // prompts off; a second run finds isSnoozed true and turns them back on.
        if (snoozeService.isSnoozed(uuid)) {
            snoozeService.clearSnooze(uuid);
            // Cooldowns are cleared too, so turning notifications back on is not held back by
            // earlier notification timestamps.
            cooldownService.clearForPlayer(uuid);
            sender.sendMessage("§8[§b1b1v§8] §fUpdate notifications are now §a§lON§f.");
        } else {
            snoozeService.snoozeFor60Days(uuid);
            sender.sendMessage("§8[§b1b1v§8] §fUpdate notifications are now §c§lOFF§f.");
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
