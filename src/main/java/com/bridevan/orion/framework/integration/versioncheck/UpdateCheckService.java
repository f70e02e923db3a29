/*
 * Keeps the version manifest fresh in UpdateStateRepository and exposes the cached copy to the
 * notices. start loads persisted state off the main thread, then starts a repeating asynchronous
 * check. forceRefresh fetches immediately, ignoring the cooldown, and reports success back on the
 * main thread.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.integration.versioncheck.data.VersionManifest;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class UpdateCheckService {

    /**
     * The fetch cooldown is 300,000 ms (5 minutes). The interval is 864,000 ticks, which is 12
     * hours at 20 ticks per second.
     */
    private static final long FETCH_COOLDOWN_MILLIS = 5 * 60 * 1000L;
    private static final long FETCH_INTERVAL_TICKS = 12 * 60 * 60 * 20L;

    private final JavaPlugin plugin;
    private final UpdateManifestHttpClient httpClient;
    private final UpdateStateRepository stateRepository;

    @Inject
    public UpdateCheckService(
            JavaPlugin plugin,
            UpdateManifestHttpClient httpClient,
            UpdateStateRepository stateRepository) {
        this.plugin = plugin;
        this.httpClient = httpClient;
        this.stateRepository = stateRepository;
    }

    public void start() {
        // State is loaded before the timer starts, so the first cycle, which has no delay, sees
        // the persisted last-fetch time.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            stateRepository.loadFromDisk();
            Bukkit.getScheduler().runTaskTimerAsynchronously(
                    plugin, this::performCheckCycle, 0L, FETCH_INTERVAL_TICKS);
        });
    }

    public VersionManifest getCachedManifest() {
        return stateRepository.snapshot().getCachedManifest();
    }

    private void performCheckCycle() {
        // Example: a restart two minutes after the last fetch skips this cycle, and the next
        // attempt comes 12 hours later.
        if (isFetchCooldownActive()) {
            return;
        }
        try {
            fetchAndCacheManifest();
        } catch (Exception exception) {
            plugin.getLogger().warning("[1b1v] Update check failed: " + exception.getMessage());
        }
    }

    private boolean isFetchCooldownActive() {
        long now = System.currentTimeMillis();
        long lastFetch = stateRepository.snapshot().getLastFetchAtEpochMillis();
        return now - lastFetch < FETCH_COOLDOWN_MILLIS;
    }

    private VersionManifest fetchAndCacheManifest() throws Exception {
        VersionManifest manifest = httpClient.fetchManifest();
        long now = System.currentTimeMillis();
        // Manifest and timestamp are set in one update, so a failed fetch leaves both unchanged.
        stateRepository.update(state -> {
            state.setCachedManifest(manifest);
            state.setLastFetchAtEpochMillis(now);
        });
        return manifest;
    }

    public void forceRefresh(Consumer<Boolean> onComplete) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean success = executeForcedFetch();
            // The callback is handed back to the main thread, so it may touch Bukkit state.
            Bukkit.getScheduler().runTask(plugin, () -> onComplete.accept(success));
        });
    }

    private boolean executeForcedFetch() {
        try {
            fetchAndCacheManifest();
            return true;
        } catch (Exception exception) {
            plugin.getLogger().warning("[1b1v] Forced update check failed: " + exception.getMessage());
            return false;
        }
    }
}
