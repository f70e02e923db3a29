/*
 * Runs a hidden "checkupdate" subcommand (aliases checkup and cu) that resets a player's
 * notification suppression, forces a manifest refresh and reports the result. For a player sender,
 * the snooze and cooldowns are cleared before the refresh starts. That way the digest check run
 * after a successful refresh is not held back by them. The outcome arrives through a callback
 * passed to UpdateCheckService, and execute returns true whatever that outcome is. Console senders
 * only get the status messages.
 */
package com.bridevan.orion.framework.integration.versioncheck.command;

import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.integration.versioncheck.UpdateCheckService;
import com.bridevan.orion.framework.integration.versioncheck.UpdateNotificationCooldownService;
import com.bridevan.orion.framework.integration.versioncheck.UpdateNotificationSnoozeService;
import com.bridevan.orion.framework.notification.NotificationDigestService;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Hidden power-user command. Requires the same permission as the {@code notice} subcommand.
 *
 * <ul>
 *   <li>Force-refreshes the upstream version manifest.</li>
 *   <li>Clears the player's update-prompt snooze and per-key cooldown timestamps.</li>
 *   <li>On a successful refresh, immediately runs a digest check for the calling player.</li>
 * </ul>
 *
 * <p>Console senders only get the cache refresh + result message; player-specific paths are skipped.
 */
public class CheckUpdateSubcommand implements OrionSubCommand {

    private final UpdateCheckService updateCheckService;
    private final NotificationDigestService digestService;
    private final UpdateNotificationCooldownService cooldownService;
    private final UpdateNotificationSnoozeService snoozeService;

    @Inject
    public CheckUpdateSubcommand(UpdateCheckService updateCheckService,
                                 NotificationDigestService digestService,
                                 UpdateNotificationCooldownService cooldownService,
                                 UpdateNotificationSnoozeService snoozeService) {
        this.updateCheckService = updateCheckService;
        this.digestService = digestService;
        this.cooldownService = cooldownService;
        this.snoozeService = snoozeService;
    }

    @Override
    public String getName() {
        return "checkupdate";
    }

    @Override
    public String getPermission() {
        // Same permission node as the notice subcommand, so anyone allowed to toggle notifications
        // can also force a refresh.
        return "1b1v.admin.notice";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Clearing happens before forceRefresh, so the later checkNow sees no snooze and no
        // per-key cooldown for this player.
        if (sender instanceof Player player) {
            UUID playerId = player.getUniqueId();
            snoozeService.clearSnooze(playerId);
            cooldownService.clearForPlayer(playerId);
        }

        sender.sendMessage("§8[§b1b1v§8] §7Checking for updates...");
        // The callback gets true only when the manifest fetch succeeded; failure is reported to
        // the sender only here, not through the return value.
        updateCheckService.forceRefresh(success -> {
            if (!success) {
                sender.sendMessage("§8[§b1b1v§8] §cFailed to fetch manifest — check console for details.");
                return;
            }
            sender.sendMessage("§8[§b1b1v§8] §aManifest refreshed.");
            // The sender type is checked again because checkNow needs a Player; console senders
            // stop after the success message.
            if (sender instanceof Player player) {
                digestService.checkNow(player);
            }
        });
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // No arguments are read, so nothing is offered for completion.
        return Collections.emptyList();
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public List<String> getAliases() {
        return List.of("checkup", "cu");
    }
}
