// Stand-in for Bukkit's Command: a named command with aliases and a permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String permissionMessage;
    private String description = "";
    private String usageMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this(name);
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // No completions are returned; Bukkit's default completes online player names that match
        // the last argument.
        return List.of();
    }

    public String getName() { return name; }

    public List<String> getAliases() { return aliases; }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    public Command setPermissionMessage(String message) {
        this.permissionMessage = message;
        return this;
    }

    public String getDescription() { return description; }

    public String getUsage() { return usageMessage; }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) return true;
        }
        return false;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage(permissionMessage != null ? permissionMessage
                : "\u00A7cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
