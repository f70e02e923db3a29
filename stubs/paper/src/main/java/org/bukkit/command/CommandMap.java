// Stand-in for Bukkit's (Simple)CommandMap: label -> command, with "prefix:label" fallbacks.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a single class here, whereas Bukkit's CommandMap is an interface implemented by
 * SimpleCommandMap.
 */
public class CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    /** Registers the command under "prefix:name", and under its name and aliases where free. */
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    public boolean register(String label, String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = add(label, prefix, command);
        for (String alias : command.getAliases()) add(alias, prefix, command);
        return registered;
    }

    private boolean add(String label, String prefix, Command command) {
        String l = label.toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + l, command);
        return knownCommands.putIfAbsent(l, command) == null;
    }

    public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }

    public Map<String, Command> getKnownCommands() { return knownCommands; }

    /** Runs "label args..." (no leading slash); false when no command has that label. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        Command target = getCommand(parts[0]);
        if (target == null) return false;
        target.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Completions for a buffer without its leading slash: labels first, then the command's own. */
    public List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            knownCommands.forEach((label, cmd) -> {
                if (label.startsWith(line.toLowerCase(Locale.ROOT)) && cmd.testPermissionSilent(sender)) labels.add("/" + label);
            });
            labels.sort(null);
            return labels;
        }
        Command target = getCommand(line.substring(0, space));
        if (target == null || !target.testPermissionSilent(sender)) return List.of();
        String[] args = line.substring(space + 1).split(" ", -1);
        return target.tabComplete(sender, line.substring(0, space), args);
    }
}
