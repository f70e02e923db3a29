// Stand-in for a Paper server: plugins, the scheduler's main thread, worlds, online players, the
// command map and the path a player's typed line, click or key press takes to the plugins.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import com.destroystokyo.paper.event.server.AsyncTabCompleteEvent;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.RayTraceResult;

import standin.Scheduler;

/**
 * Bukkit declares Server as an interface; here it is a concrete class that also carries host-side
 * calls such as start, shutdown, join, chat and click, which drive plugins by firing events on the
 * scheduler's main thread through callSync.
 */
public class Server {
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final CommandMap commandMap = new CommandMap();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    /** Players who left, so a rejoin finds its position and inventory again, as the server's saved player data would. */
    private final Map<UUID, Player> offline = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final File pluginsFolder;
    private BiConsumer<Player, InventoryView> menuListener = (p, v) -> { };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        worlds.put("world", new World("world"));
    }

    // ---- API
    public Logger getLogger() { return logger; }

    /**
     * These name and version strings are fixed; a real server reports its own build.
     */
    public String getName() { return "Paper"; }

    public String getVersion() { return "stand-in (MC: 1.21.4)"; }

    public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public CommandMap getCommandMap() { return commandMap; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public boolean isPrimaryThread() { return scheduler.isMainThread(); }

    public File getPluginsFolder() { return pluginsFolder; }

    public World getWorld(String name) { return worlds.get(name); }

    public List<World> getWorlds() { return List.copyOf(worlds.values()); }

    public synchronized Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public synchronized Player getPlayer(UUID id) { return players.get(id); }

    /**
     * Only an exact, case-insensitive name matches here; Bukkit's getPlayer(String) also falls
     * back to the closest online name that starts with the given text.
     */
    public synchronized Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand pc ? pc : null;
    }

    /** Records a permission's plugin.yml default: true, false, op or not op. */
    public void declarePermission(String node, Object def) {
        permissionDefaults.put(node.toLowerCase(Locale.ROOT), def == null ? "op" : def);
    }

    public boolean permissionDefault(String node, boolean op) {
        Object def = permissionDefaults.get(node.toLowerCase(Locale.ROOT));
        if (def == null) return op;
        return switch (String.valueOf(def).toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    // ---- host side: start, stop, the main thread
    public List<Plugin> start(List<File> pluginJars) throws Exception {
        List<Plugin> loaded = callSync(() -> pluginManager.loadPlugins(pluginJars, pluginsFolder));
        callSync(() -> {
            loaded.forEach(pluginManager::enablePlugin);
            pluginManager.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
            return null;
        });
        return loaded;
    }

    public void shutdown() {
        callSync(() -> {
            pluginManager.disablePlugins();
            for (Player p : getOnlinePlayers()) quit(p);
            return null;
        });
        scheduler.stop();
    }

    /** Runs on the main thread (at once when already on it) and waits for the result. */
    public <T> T callSync(Callable<T> body) {
        if (scheduler.isMainThread()) {
            try {
                return body.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> f = new CompletableFuture<>();
        scheduler.runTask(null, () -> {
            try {
                f.complete(body.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f.join();
    }

    /** Lets the given number of ticks pass. */
    public void waitTicks(long ticks) {
        long target = scheduler.getCurrentTick() + ticks;
        while (scheduler.getCurrentTick() < target) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void setMenuListener(BiConsumer<Player, InventoryView> listener) { menuListener = listener; }

    public void menuOpened(Player player, InventoryView view) { menuListener.accept(player, view); }

    // ---- host side: what a player does
    public Player join(String name, boolean op) {
        return callSync(() -> {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            Player last = offline.remove(id);
            // A first-time player always appears at 0.5, 64, 0.5 in "world", not at the world's
            // spawn location as in the game.
            Player p = new Player(id, name, last != null ? last.getLocation() : new Location(getWorld("world"), 0.5, 64, 0.5), op);
            if (last != null) {
                for (int i = 0; i < last.getInventory().getSize(); i++) p.getInventory().setItem(i, last.getInventory().getItem(i));
                p.getInventory().setHeldItemSlot(last.getInventory().getHeldItemSlot());
            }
            synchronized (this) {
                players.put(id, p);
            }
            pluginManager.callEvent(new PlayerJoinEvent(p));
            p.updateCommands();
            return p;
        });
    }

    public void quit(Player p) {
        callSync(() -> {
            pluginManager.callEvent(new PlayerQuitEvent(p));
            p.closeInventory();
            synchronized (this) {
                players.remove(p.getUniqueId());
            }
            offline.put(p.getUniqueId(), p);
            p.setOnline(false);
            return null;
        });
    }

    /** A line the player typed: PlayerCommandPreprocessEvent, then the command map. */
    public void chat(Player p, String line) {
        callSync(() -> {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, line);
            pluginManager.callEvent(e);
            if (e.isCancelled()) return null;
            String cmd = e.getMessage().substring(1);
            if (!commandMap.dispatch(p, cmd)) p.sendMessage("Unknown command. Type \"/help\" for help.");
            return null;
        });
    }

    /** Tab completion of a buffer: AsyncTabCompleteEvent first, then the command map. */
    public List<String> tabComplete(Player p, String buffer) {
        // The event is fired on the calling thread, and only the command map step runs on the main
        // thread. A handled event's completions replace the map's, while an unhandled event's
        // completions come before them.
        AsyncTabCompleteEvent e = new AsyncTabCompleteEvent(p, buffer);
        pluginManager.callEvent(e);
        if (e.isCancelled()) return List.of();
        if (e.isHandled()) return e.getCompletions();
        List<String> out = new ArrayList<>(e.getCompletions());
        out.addAll(callSync(() -> commandMap.tabComplete(p, buffer.substring(1))));
        return out;
    }

    public Command getCommand(String label) { return commandMap.getCommand(label); }

    /** A click on a raw slot of the open view; uncancelled left/right clicks swap cursor and slot. */
    public void click(Player p, int rawSlot, ClickType type) {
        callSync(() -> {
            InventoryView view = p.getOpenInventory();
            InventoryClickEvent e = new InventoryClickEvent(view, rawSlot, type);
            pluginManager.callEvent(e);
            Inventory inv = e.getClickedInventory();
            // Only LEFT and RIGHT clicks move items, and both swap the whole cursor stack with the
            // slot. In the game a right click splits stacks, and shift, number-key and other
            // clicks move items too.
            if (!e.isCancelled() && inv != null && (type == ClickType.LEFT || type == ClickType.RIGHT)) {
                ItemStack slot = inv.getItem(e.getSlot());
                inv.setItem(e.getSlot(), p.getItemOnCursor());
                p.setItemOnCursor(slot);
            }
            return null;
        });
    }

    /** Uses the held item: on the block looked at within reach, else into the air. */
    public void use(Player p, boolean right) {
        callSync(() -> {
            RayTraceResult hit = p.rayTraceBlocks(5, FluidCollisionMode.NEVER);
            Block block = hit == null ? null : hit.getHitBlock();
            Action action = right ? (block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK)
                    : (block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK);
            ItemStack held = p.getInventory().getItemInMainHand();
            pluginManager.callEvent(new PlayerInteractEvent(p, action, held.getType().isAir() ? null : held, block,
                    hit == null ? null : hit.getHitBlockFace(), EquipmentSlot.HAND));
            return null;
        });
    }

    public void hold(Player p, int slot) {
        callSync(() -> {
            PlayerItemHeldEvent e = new PlayerItemHeldEvent(p, p.getInventory().getHeldItemSlot(), slot);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) p.getInventory().setHeldItemSlot(slot);
            return null;
        });
    }

    public void swapHands(Player p) {
        callSync(() -> {
            PlayerInventory inv = p.getInventory();
            PlayerSwapHandItemsEvent e = new PlayerSwapHandItemsEvent(p);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) {
                ItemStack main = inv.getItemInMainHand();
                inv.setItemInMainHand(inv.getItemInOffHand());
                inv.setItemInOffHand(main);
            }
            return null;
        });
    }

    public void drop(Player p) {
        callSync(() -> {
            // The whole held stack is dropped; in the game a plain drop key press drops a single
            // item.
            ItemStack held = p.getInventory().getItemInMainHand();
            if (held.getType().isAir()) return null;
            Item item = new Item(p.getLocation(), held);
            PlayerDropItemEvent e = new PlayerDropItemEvent(p, item);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) {
                p.getInventory().setItemInMainHand(null);
                p.getWorld().dropItem(p.getLocation(), held);
            }
            return null;
        });
    }
}
