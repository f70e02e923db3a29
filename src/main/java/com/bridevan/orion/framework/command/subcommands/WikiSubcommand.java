/*
 * Replies to a player with a prebuilt MiniMessage component showing the plugin version and two
 * clickable links, and to any other sender with a fixed players-only notice. The links component
 * is deserialized once in the constructor, using the version from the plugin descriptor, so each
 * execute call only sends a ready component. The subcommand also answers to five aliases, sets no
 * permission and offers no tab completions.
 */
package com.bridevan.orion.framework.command.subcommands;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WikiSubcommand implements OrionSubCommand {

    private final static String WIKI_URL = "https://docs.plugin.example/admin/";
    private final static String DISCORD_URL = "https://community.plugin.example/invite";

    private static final Component ONLY_PLAYERS_MESSAGE = MiniMessage.miniMessage()
            .deserialize("<dark_gray>[<aqua>1b1v<dark_gray>] <red>This command is only for players.");

    /**
     * Extra names that reach this same handler; List.of is immutable, so callers of getAliases
     * cannot change it.
     */
    private static final List<String> ALIASES = List.of("docs", "link", "links", "discord", "suggestion");

    private final Component linksMessage;

    @Inject
    public WikiSubcommand(JavaPlugin plugin) {
        // Read once here, so the version shown is the one the descriptor held when this instance
        // was built.
        String version = plugin.getDescription().getVersion();

        // Each link wraps the same constant as both the click target and the visible text, with a
        // hover tooltip, and the newlines put the header and the two links on separate lines.
        this.linksMessage = MiniMessage.miniMessage().deserialize(
                "<dark_gray>[<aqua>1b1v<dark_gray>] <white>v" + version +
                "\n<gray>▪ <white>Documentation: <aqua><underlined><click:open_url:'" + WIKI_URL + "'><hover:show_text:'<gray>Click to open in browser'>" + WIKI_URL + "</hover></click></underlined>" +
                "\n<gray>▪ <white>Discord: <aqua><underlined><click:open_url:'" + DISCORD_URL + "'><hover:show_text:'<gray>Click to open in browser'>" + DISCORD_URL + "</hover></click></underlined>"
        );
    }

	@Override
	public String getName() {
		return "wiki";
	}

    @Override
    public List<String> getAliases() {
        return ALIASES;
    }

	@Override
	public String getPermission() {
		// Null here, the same as the interface default.
		return null;
	}

	@Override
	public boolean execute(CommandSender sender, String[] args) {
        // Only players get the links; the console and other senders get the notice instead.
        if (sender instanceof Player player) {
            player.sendMessage(linksMessage);
        }
        else {
            sender.sendMessage(ONLY_PLAYERS_MESSAGE);
        }

        // True on both paths, including the non-player case.
        return true;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
	}
}
