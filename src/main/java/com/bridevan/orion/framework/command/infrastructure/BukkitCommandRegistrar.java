package com.bridevan.orion.framework.command.infrastructure;

import com.bridevan.orion.framework.command.CommandProcessor;
import com.bridevan.orion.framework.command.CommandProcessorRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Helper for registering dummy commands in the Bukkit CommandMap to ensure tab-completion
 * and permission checks are handled correctly for player-facing commands.
 */
@Singleton
public class BukkitCommandRegistrar {

    /**
     * Bukkit's register also stores each dummy under "orion-dummy:<name>". If the bare label is
     * already taken, only that namespaced form is added.
     */
    private static final String DUMMY_FALLBACK_PREFIX = "orion-dummy";
    /**
     * Commands we register as orion dummies even when another command already
     * owns that label in the known-commands map.
     */
    private static final Set<String> TAKEOVER_NAMES = Set.of("/mirror", "/bridge");

    /** Fallback permission for commands that declare none or have conflicting ones. */
    private static final String DEFAULT_ALIAS_PERMISSION = "1b1v.use";

    private static final List<String> FAWE_PROXY_NAMES = List.of(
            "copy", "cut", "paste", "set", "replace", "replacenear",
            "center", "undo", "redo", "flip", "rotate",
            "expand", "contract"
    );

    private final JavaPlugin plugin;
    private final CommandProcessorRegistry commandProcessorRegistry;
    private final TakeoverRegistry takeoverRegistry;
    private final CommandMapAccessor commandMapAccessor;

    @Inject
    public BukkitCommandRegistrar(JavaPlugin plugin,
                                  CommandProcessorRegistry commandProcessorRegistry,
                                  TakeoverRegistry takeoverRegistry,
                                  CommandMapAccessor commandMapAccessor) {
        this.plugin = plugin;
        this.commandProcessorRegistry = commandProcessorRegistry;
        this.takeoverRegistry = takeoverRegistry;
        this.commandMapAccessor = commandMapAccessor;
    }

    /**
     * Registers all player-facing commands using the Bukkit SimpleCommandMap.
     */
    public void registerAll() {
        try {
            CommandMap commandMap = commandMapAccessor.getCommandMap();
            if (commandMap == null) {
                plugin.getLogger().warning("Failed to retrieve CommandMap from server.");
                return;
            }

            registerNativeOrionCommands(commandMap);
            stripOwnNamespacedDuplicates(commandMap);
            // Runs last, so whatever it syncs reflects both the added dummies and the removed
            // namespaced entries.
            commandMapAccessor.syncCommands();
        } catch (Exception e) { // Broad(Exception): any registration failure is logged instead of propagated
            plugin.getLogger().warning("Critical error registering 1b1v commands: " + e.getMessage());
            plugin.getLogger().severe("Error: " + e.getMessage());
        }
    }

    /** Build the (cleanName → permission) map of orion's own commands and register each as a dummy. */
    private void registerNativeOrionCommands(CommandMap commandMap) {
        Map<String, String> permissions = collectNativePermissions();
        permissions.forEach((name, perm) -> registerDynamicCommand(commandMap, name, perm));
    }

    /**
     * Keys are slash-free and lower case, so several raw commands can collapse to one key. For
     * example, "/Set" and "//set" both become "set".
     */
    private Map<String, String> collectNativePermissions() {
        Map<String, String> permissions = new HashMap<>();
        for (String rawCmd : commandProcessorRegistry.getRegisteredCommands()) {
            String clean = cleanCommandName(rawCmd);
            if (clean == null || clean.isEmpty()) continue;
            mergePermission(permissions, clean, permissionOf(rawCmd));
        }
        return permissions;
    }

    /** Returns {@code 1b1v.use} when no processor is bound or the processor declares no permission. */
    private String permissionOf(String rawCmd) {
        CommandProcessor processor = commandProcessorRegistry.getProcessor(rawCmd);
        String permission = processor == null ? null : processor.getPermission();
        return permission != null ? permission : DEFAULT_ALIAS_PERMISSION;
    }

    /**
     * Collision-collapsing merge: a command name mapped to two different
     * permissions is folded to the default permission with a warning.
     */
    private void mergePermission(Map<String, String> permissions, String name, String permission) {
        // The first permission seen for a name stays. A later different one pins the name to the
        // default, e.g. "a.x" then "a.y" gives "1b1v.use".
        String existing = permissions.putIfAbsent(name, permission);
        if (existing != null && !existing.equals(permission)) {
            plugin.getLogger().warning("Command '" + name + "' maps to different permissions ("
                    + existing + " / " + permission + "); falling back to " + DEFAULT_ALIAS_PERMISSION);
            permissions.put(name, DEFAULT_ALIAS_PERMISSION);
        }
    }

    /**
     * Each name is registered twice, e.g. "set" and "/set", so a player typing "//set" reaches the
     * "/set" label.
     */
    private void registerDynamicCommand(CommandMap commandMap, String name, String permission) {
        registerVariant(commandMap, name, permission);
        registerVariant(commandMap, "/" + name, permission);
    }

    /**
     * Registers a single dummy for {@code fullName} unless an existing command
     * already owns the name. {@link #TAKEOVER_NAMES} entries are the exception:
     * for those the existing {@code knownCommands} entry is evicted and the new
     * dummy is recorded in {@link #takeoverRegistry}. All other names already
     * claimed by another command are left alone.
     */
    private void registerVariant(CommandMap commandMap, String fullName, String permission) {
        Command existing = commandMap.getCommand(fullName);
        boolean tookOver = false;
        if (existing != null) {
            // TAKEOVER_NAMES holds slash-prefixed labels, so only "/mirror" and "/bridge" are
            // taken over. The bare "mirror" still yields to an existing owner.
            if (!TAKEOVER_NAMES.contains(fullName)) {
                return;
            }
            // The eviction must come before register. Otherwise register sees the label as taken
            // and adds only the namespaced fallback.
            commandMap.getKnownCommands().remove(fullName);
            tookOver = true;
        }

        Command cmd = createDummyCommand(fullName, permission);
        commandMap.register(DUMMY_FALLBACK_PREFIX, cmd);
        if (tookOver) {
            // Only taken-over slots are recorded. TakeoverVisibilityListener re-adds exactly these
            // to players' command lists.
            takeoverRegistry.register(fullName, cmd);
        }
    }

    private Command createDummyCommand(String fullName, String permission) {
        Command cmd = new OrionDummyCommand(fullName);
        cmd.setPermission(permission);
        cmd.setPermissionMessage(null);
        return cmd;
    }

    /**
     * Purpose-typed dummy with a no-op {@code execute}. The type is the
     * contract: any {@code instanceof} call site can detect orion-claimed
     * slots without comparing {@code Class} objects directly.
     */
    static final class OrionDummyCommand extends Command {
        OrionDummyCommand(String name) {
            super(name);
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // Returning true keeps Bukkit from printing a usage message. The dummy itself does
            // nothing.
            return true;
        }
    }

    /**
     * Removes this plugin's own {@code plugin:cmd} namespaced forms from the
     * dispatch map so {@code /orion:<sub>} does not produce a duplicate-named
     * tab entry alongside the bare-name variant.
     */
    private void stripOwnNamespacedDuplicates(CommandMap commandMap) {
        // Only the command named after the plugin and its aliases are stripped. If there is no
        // such command, nothing is removed.
        PluginCommand command = plugin.getCommand(plugin.getName());
        if (command == null) return;

        // Keys are matched in lower case: plugin "Orion" with alias "Or" removes "orion:or".
        String prefix = plugin.getName().toLowerCase();
        Map<String, Command> knownCommands = commandMap.getKnownCommands();
        knownCommands.remove(prefix + ":" + command.getName().toLowerCase());
        for (String alias : command.getAliases()) {
            knownCommands.remove(prefix + ":" + alias.toLowerCase());
        }
    }

    private String cleanCommandName(String rawName) {
        if (rawName == null) return null;
        // Removes every slash, not only leading ones, so "/a/b" becomes "ab".
        return rawName.replace("/", "").toLowerCase();
    }
}
