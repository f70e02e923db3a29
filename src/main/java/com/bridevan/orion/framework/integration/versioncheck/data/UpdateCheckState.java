package com.bridevan.orion.framework.integration.versioncheck.data;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * Mutable runtime state for the version-check subsystem. Persisted at
 * {@code globals/versioncheck/update-check-state.json}.
 */
@Getter
@Setter
public class UpdateCheckState {
    /**
     * 0 means no fetch has been recorded yet.
     */
    private long lastFetchAtEpochMillis = 0L;
    /**
     * Null until a manifest has been cached.
     */
    private VersionManifest cachedManifest = null;

    /**
     * Last-notified timestamps, keyed per notification key.
     */
    private ConcurrentHashMap<String, Long> lastNotifiedPerKey = new ConcurrentHashMap<>();

    /**
     * Per-player snooze deadlines for the {@code notice} command.
     */
    private ConcurrentHashMap<String, Long> snoozedUntilPerPlayer = new ConcurrentHashMap<>();
}
