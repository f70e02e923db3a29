/*
 * Wraps Bukkit's scheduler for the plugin. The run methods schedule a task on or off the main
 * thread, runSyncIfOnline looks the player up again when the task runs, and supplyAsync turns
 * off-thread work into a CompletableFuture. Each entry point first checks that the plugin is
 * enabled, because Bukkit refuses tasks from a disabled plugin.
 */
package com.bridevan.orion.framework.concurrent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs work on the main thread or off it through the plugin's Bukkit scheduler. Nothing is
 * scheduled once the plugin is disabled.
 */
@Singleton
public class TaskRunner {

    private final JavaPlugin plugin;

    @Inject
    public TaskRunner(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Runs on the main thread on the next tick. */
    public void runSync(Runnable task) {
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public void runSyncLater(Runnable task, long ticks) {
        if (plugin.isEnabled()) {
            // ticks is the delay in server ticks, twenty to a second at full speed; a disabled
            // plugin drops the task silently.
            Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
        }
    }

    public void runAsync(Runnable task) {
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    /** Runs on the main thread, and only if the player is still online by then. */
    public void runSyncIfOnline(Player player, Consumer<Player> action) {
        runSyncIfOnline(player.getUniqueId(), action);
    }

    public void runSyncIfOnline(UUID playerId, Consumer<Player> action) {
        runSync(() -> {
            // Resolved by UUID when the task runs rather than captured, so a player who left
            // meanwhile is skipped and one who rejoined gets their current Player object.
            Player online = Bukkit.getPlayer(playerId);
            if (online != null && online.isOnline()) {
                action.accept(online);
            }
        });
    }

    /** The supplier runs off the main thread; a thrown exception completes the future with it. */
    public <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Completed at once with an exception, so a caller waiting on the future is never left
        // hanging.
        if (!plugin.isEnabled()) {
            future.completeExceptionally(new IllegalStateException("Plugin is disabled"));
            return future;
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }
}
