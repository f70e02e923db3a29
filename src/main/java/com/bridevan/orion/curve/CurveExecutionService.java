package com.bridevan.orion.curve;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Service to handle asynchronous execution of curve generation tasks.
 * Encapsulates common error handling and messaging logic.
 */
@Singleton
public class CurveExecutionService {

    private final MessageManager messageManager;
    private final Plugin plugin;
    private final TaskRunner taskRunner;

    @Inject
    public CurveExecutionService(MessageManager messageManager, Plugin plugin, TaskRunner taskRunner) {
        this.messageManager = messageManager;
        this.plugin = plugin;
        this.taskRunner = taskRunner;
    }

    /**
     * Executes a curve generation task asynchronously.
     *
     * @param player       the player initiating the action
     * @param errorContext the context for error logging
     * @param task         the generation task, returning the number of blocks modified
     * @return a CompletableFuture that completes with true on success, false on failure
     */
    public CompletableFuture<Boolean> executeAsync(Player player, String errorContext, Supplier<Integer> task) {
        // Task exceptions are caught inside the async body, so the future completes normally with
        // false instead of exceptionally. A null count from the task throws on unboxing and is
        // handled as a failure.
        return taskRunner.supplyAsync(() -> {
            try {
                int count = task.get();
                notifySuccess(player, count);
                return true;
            } catch (Exception e) {
                handleFailure(player, errorContext, e);
                return false;
            }
        });
    }

    // ========================================================================
    // Helper Methods
    // ========================================================================

    private void notifySuccess(Player player, int count) {
        // Messages go back on the main thread and only if the player is still online. Otherwise
        // they are dropped.
        taskRunner.runSyncIfOnline(player, p -> messageManager.send(p, OrionMessage.REGION_COMPLETE, count));
    }

    /**
     * Both the log line and the player message use the raw exception message, which may be null.
     */
    private void handleFailure(Player player, String errorContext, Exception e) {
        plugin.getLogger().severe(errorContext + " Gen Error: " + e.getMessage());
        taskRunner.runSyncIfOnline(player, p -> messageManager.send(p, OrionMessage.REGION_GEN_ERROR, e.getMessage()));
    }
}
