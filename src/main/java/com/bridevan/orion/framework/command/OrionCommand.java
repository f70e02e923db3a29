/*
 * Routes the root command to a subcommand found by its lowercased name or alias, after a
 * permission gate that applies only to players. With no arguments, a player gets their last menu
 * reopened and any other sender gets a player-only message. Tab completion offers each visible,
 * permitted subcommand name for the first argument and hands later arguments to the matched
 * subcommand. The lookup map and the set of distinct subcommands are filled once in the
 * constructor and only read afterwards.
 */
package com.bridevan.orion.framework.command;

import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Root command handler that routes to registered subcommands.
 */
public class OrionCommand implements CommandExecutor, TabCompleter {

    private final MessageManager messageManager;
    private final GuiWindowManager guiWindowManager;
    /**
     * Names and aliases both key into this map, so one subcommand can sit under several keys, and
     * a later registration with the same key replaces the earlier one.
     */
    private final Map<String, OrionSubCommand> subCommandMap = new HashMap<>();
    /**
     * Holds each subcommand once, so completion lists it once by name rather than once per alias.
     */
    private final Set<OrionSubCommand> uniqueSubCommands = new HashSet<>();

    private static final String MSG_PLAYER_ONLY = "command.player-only";
    private static final String MSG_NO_PERMISSION = "command.no-permission";

    @Inject
    public OrionCommand(MessageManager messageManager, GuiWindowManager guiWindowManager, Set<OrionSubCommand> subCommands) {
        this.messageManager = messageManager;
        this.guiWindowManager = guiWindowManager;

        for (OrionSubCommand subCmd : subCommands) {
            registerSubcommand(subCmd);
        }
    }

    private void registerSubcommand(OrionSubCommand subCmd) {
        subCommandMap.put(subCmd.getName().toLowerCase(), subCmd);
        for (String alias : subCmd.getAliases()) {
            subCommandMap.put(alias.toLowerCase(), subCmd);
        }
        uniqueSubCommands.add(subCmd);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!hasBasicAccess(sender)) {
            messageManager.sendMessage(sender, MSG_NO_PERMISSION);
            // Returning true after sending our own message keeps Bukkit from also printing the
            // command's usage text.
            return true;
        }

        if (args.length == 0) {
            return handleDefaultAction(sender);
        }

        return handleSubCommandRouting(sender, args);
    }

    private boolean hasBasicAccess(CommandSender sender) {
        // Console and other non-player senders always pass; only players need the permission.
        return !(sender instanceof Player player) || player.hasPermission("1b1v.use");
    }

    private boolean handleDefaultAction(CommandSender sender) {
        if (sender instanceof Player player) {
            guiWindowManager.openLastMenu(player);
            return true;
        }
        messageManager.sendMessage(sender, MSG_PLAYER_ONLY);
        return true;
    }

    private boolean handleSubCommandRouting(CommandSender sender, String[] args) {
        // args[0] always exists here because onCommand only routes to this method when args is
        // non-empty.
        String subCmdLabel = args[0].toLowerCase(Locale.ROOT);
        OrionSubCommand subCmd = subCommandMap.get(subCmdLabel);

        if (subCmd == null) {
            if (sender instanceof Player player) {
                // An unknown subcommand shows help only to players; other senders get no reply,
                // and true is still returned.
                sendHelpMessage(player);
            }
            return true;
        }

        if (!hasSubCommandAccess(sender, subCmd)) {
            messageManager.sendMessage(sender, MSG_NO_PERMISSION);
            return true;
        }

        // The full args array is passed, so the subcommand sees its own label at index 0.
        return subCmd.execute(sender, args);
    }

    private boolean hasSubCommandAccess(CommandSender sender, OrionSubCommand subCmd) {
        String perm = subCmd.getPermission();
        // A null permission lets anyone who passed the base gate use the subcommand.
        return perm == null || sender.hasPermission(perm);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            return completeSubCommandNames(sender, args[0]);
        }

        if (args.length >= 2) {
            return delegateSubCommandTab(sender, args);
        }

        return Collections.emptyList();
    }

    private List<String> completeSubCommandNames(CommandSender sender, String currentArg) {
        List<String> allowed = new ArrayList<>();
        for (OrionSubCommand subCmd : uniqueSubCommands) {
            // Hidden subcommands are left out of suggestions but can still be run by typing their
            // name or alias.
            if (subCmd.isHidden() || !hasSubCommandAccess(sender, subCmd)) continue;
            allowed.add(subCmd.getName());
        }

        List<String> completions = new ArrayList<>();
        // Keeps only the names that start with the typed text, ignoring case.
        StringUtil.copyPartialMatches(currentArg, allowed, completions);
        Collections.sort(completions);
        return completions;
    }

    private List<String> delegateSubCommandTab(CommandSender sender, String[] args) {
        OrionSubCommand subCmd = subCommandMap.get(args[0].toLowerCase(Locale.ROOT));
        // The permission is checked again so that senders who can't run the subcommand get no
        // argument hints.
        if (subCmd != null && hasSubCommandAccess(sender, subCmd)) {
            return subCmd.tabComplete(sender, args);
        }
        return Collections.emptyList();
    }

    private void sendHelpMessage(Player player) {
        messageManager.sendMessage(player, "command.help.header");
        messageManager.sendMessage(player, "command.help.open");
        messageManager.sendMessage(player, "command.help.brush");
        messageManager.sendMessage(player, "command.help.brushes");
    }

}
