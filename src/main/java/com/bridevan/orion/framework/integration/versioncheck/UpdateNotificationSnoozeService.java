/*
 * Tracks per-player snooze expiry times, keyed by the UUID string, in UpdateStateRepository; both
 * login notices check isSnoozed before showing anything. Snoozing and clearing are queued through
 * taskRunner.runAsync.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.UUID;

@Singleton
public class UpdateNotificationSnoozeService {

    /**
     * 60L forces long arithmetic: 5,184,000,000 ms exceeds the int range.
     */
    private static final long SNOOZE_DURATION_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private final TaskRunner taskRunner;
    private final UpdateStateRepository stateRepository;

    @Inject
    public UpdateNotificationSnoozeService(
            TaskRunner taskRunner,
            UpdateStateRepository stateRepository) {
        this.taskRunner = taskRunner;
        this.stateRepository = stateRepository;
    }

    public boolean isSnoozed(UUID playerId) {
        Long until = stateRepository.snapshot().getSnoozedUntilPerPlayer().get(playerId.toString());
        // An expired entry stays stored but no longer counts; the comparison is strict.
        return until != null && System.currentTimeMillis() < until;
    }

    public void snoozeFor60Days(UUID playerId) {
        // The expiry is computed at call time, not when the queued update runs.
        long until = System.currentTimeMillis() + SNOOZE_DURATION_MILLIS;
        taskRunner.runAsync(() -> stateRepository.update(
                state -> state.getSnoozedUntilPerPlayer().put(playerId.toString(), until)));
    }

    public void clearSnooze(UUID playerId) {
        taskRunner.runAsync(() -> stateRepository.update(
                state -> state.getSnoozedUntilPerPlayer().remove(playerId.toString())));
    }
}
