package com.bridevan.orion.framework.command.infrastructure;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tracks which command labels are NOT owned by orion or by WorldEdit,
 * and which labels are registered by real (non-dummy) commands.
 *
 * <p>The sets are rebuilt during {@link org.bukkit.event.server.ServerLoadEvent} and on every
 * {@link org.bukkit.event.server.PluginEnableEvent} of another plugin so post-startup plugin
 * loads don't leave a stale snapshot. Orion's own dummy {@link
 * BukkitCommandRegistrar.OrionDummyCommand} instances are filtered via the nested-type
 * {@code instanceof}, so they are counted neither as foreign-owned nor as natively registered.
 */
@Singleton
public class ForeignCommandIndexService implements Listener {
    private final CommandMapAccessor commandMapAccessor;
    private final JavaPlugin plugin;
    private final WorldEditPlugin worldEditPlugin;
    /**
     * Snapshot of labels owned by other plugins (excluding WorldEdit, the
     * WorldEdit family, and orion). Replaced atomically on rebuild.
     */
    private volatile Set<String> foreignLabels = Set.of();
    /** Snapshot of every label currently wired in {@code knownCommands}, except orion dummies. */
    private volatile Set<String> nativelyRegisteredLabels = Set.of();

    @Inject
    public ForeignCommandIndexService(CommandMapAccessor commandMapAccessor,
                                      JavaPlugin plugin,
                                      WorldEditPlugin worldEditPlugin) {
        this.commandMapAccessor = commandMapAccessor;
        this.plugin = plugin;
        this.worldEditPlugin = worldEditPlugin;
    }

    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        rebuildSnapshot();
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        // Orion's own enable adds no foreign labels, so it is skipped.
        if (event.getPlugin() == plugin) return;
        // Each other plugin's enable triggers a full rebuild from the current known-commands map.
        rebuildSnapshot();
    }

    private void rebuildSnapshot() {
        CommandMap commandMap = commandMapAccessor.getCommandMap();
        // Without a command map the previous snapshots stay; they start empty.
        if (commandMap == null) return;
        Set<String> foreign = new HashSet<>();
        Set<String> natively = new HashSet<>();
        for (Map.Entry<String, Command> entry : commandMap.getKnownCommands().entrySet()) {
            Command command = entry.getValue();
            // Keys are stored lower-cased, so both lookups lower-case their argument too.
            String key = entry.getKey().toLowerCase();
            if (isAnyRealCommand(command)) natively.add(key);
            if (isForeignCommand(command)) foreign.add(key);
        }
        // Each set is immutable and swapped in whole. The two fields are assigned separately, so a
        // reader may briefly pair a new foreign set with an old native one.
        foreignLabels = Set.copyOf(foreign);
        nativelyRegisteredLabels = Set.copyOf(natively);
    }

    private boolean isAnyRealCommand(Command command) {
        if (command == null) return false;
        return !(command instanceof BukkitCommandRegistrar.OrionDummyCommand);
    }

    private boolean isForeignCommand(Command command) {
        if (command instanceof BukkitCommandRegistrar.OrionDummyCommand) return false;
        // A PluginCommand is judged by its owning plugin instance.
        if (command instanceof PluginCommand pluginCommand) {
            return pluginCommand.getPlugin() != plugin
                    && pluginCommand.getPlugin() != worldEditPlugin;
        }
        // Custom Command subclasses count as foreign unless they come from
        // the WorldEdit package (com.sk89q.*).
        return !command.getClass().getName().startsWith("com.sk89q.");
    }

    /**
     * Returns true when {@code cleanLabel} is owned by a plugin other than
     * orion or WorldEdit / FAWE.
     */
    public boolean isForeignOwned(String cleanLabel) {
        // A null label throws here.
        return foreignLabels.contains(cleanLabel.toLowerCase());
    }

    /**
     * Returns true when any real command (orion, a foreign plugin, or
     * WorldEdit/FAWE) already wires {@code cleanLabel} into the
     * {@code knownCommands} map; {@link #isForeignOwned} narrows to foreign
     * plugins only.
     */
    public boolean isNativelyRegistered(String cleanLabel) {
        return nativelyRegisteredLabels.contains(cleanLabel.toLowerCase());
    }
}
