/*
 * Decides whether a notice keyed by a string may be shown again, using per-key last-shown times
 * stored in UpdateStateRepository. Reads go straight to the current snapshot. Writes go through
 * taskRunner.runAsync and take the timestamp when the update runs.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class UpdateNotificationCooldownService {

    /**
     * 43,200,000 ms, i.e. 12 hours.
     */
    private static final long NOTIFY_COOLDOWN_MILLIS = 12 * 60 * 60 * 1000L;

    private final TaskRunner taskRunner;
    private final UpdateStateRepository stateRepository;

    @Inject
    public UpdateNotificationCooldownService(
            TaskRunner taskRunner,
            UpdateStateRepository stateRepository) {
        this.taskRunner = taskRunner;
        this.stateRepository = stateRepository;
    }

    public boolean shouldShow(String cooldownKey) {
        Long lastNotified = stateRepository.snapshot().getLastNotifiedPerKey().get(cooldownKey);
        if (lastNotified == null) {
            return true;
        }
        // Example: a key shown 11 hours ago returns false; at exactly 12 hours it returns true.
        return System.currentTimeMillis() - lastNotified >= NOTIFY_COOLDOWN_MILLIS;
    }

    public void markShown(String cooldownKey) {
        taskRunner.runAsync(() -> stateRepository.update(
                state -> state.getLastNotifiedPerKey().put(cooldownKey, System.currentTimeMillis())));
    }

    // Records the key and drops older keys sharing the same prefix
    public void markShownAndPruneStale(String cooldownKey, String prunePrefix) {
        taskRunner.runAsync(() -> stateRepository.update(state -> {
            ConcurrentHashMap<String, Long> map = state.getLastNotifiedPerKey();
            map.put(cooldownKey, System.currentTimeMillis());
            // Example: with prefix "edition_update:<uuid>:", recording "...:1.3.0" removes
            // "...:1.2.0".
            map.keySet().removeIf(key -> key.startsWith(prunePrefix) && !key.equals(cooldownKey));
        }));
    }

    public void clearForPlayer(UUID playerId) {
        // Removes every key containing the UUID text, whatever its prefix.
        String marker = playerId.toString();
        taskRunner.runAsync(() -> stateRepository.update(
                state -> state.getLastNotifiedPerKey().keySet().removeIf(key -> key.contains(marker))));
    }
}
