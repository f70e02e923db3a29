package com.bridevan.orion.framework.integration.worldedit;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.entity.Player;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

/**
 * Orion Framework: Runs tasks inside WorldEdit EditSessions.
 * Remembers each session in the player's history and closes it afterwards.
 */
@Singleton
public class EditSessionRunner {

    private final WorldEdit worldEdit;

    @Inject
    public EditSessionRunner(WorldEdit worldEdit) {
        this.worldEdit = worldEdit;
    }

    /**
     * Functional interface representing an edit task inside an active session.
     *
     * @param <T> Return type.
     */
    @FunctionalInterface
    public interface EditTask<T> {
        T run(EditSession editSession) throws Exception;
    }

    /**
     * Runs the task synchronously on the current thread.
     */
    public <T> T withEditSession(LocalSession session, Player wePlayer, EditTask<T> task) throws Exception {
        // The session is closed even when the task throws, so edits made before a failure are
        // still flushed and released.
        try (EditSession editSession = session.createEditSession(wePlayer)) {
            T result = task.run(editSession);
            // This runs only after the task returns normally, so a failed task never lands in the
            // player's undo history.
            session.remember(editSession);
            return result;
        }
    }

    /**
     * Runs the task asynchronously on the provided Executor and returns a CompletableFuture.
     */
    public <T> CompletableFuture<T> withEditSessionAsync(LocalSession session, Player wePlayer, Executor executor, EditTask<T> task) {
        // The session is created on the calling thread; the task and cleanup run on the executor.
        EditSession editSession = session.createEditSession(wePlayer);
        
        // Closing and remembering happen on the executor thread, not on the caller's thread.
        return CompletableFuture.supplyAsync(() -> {
            try (EditSession managedSession = editSession) {
                T result = task.run(editSession);
                session.remember(editSession);
                return result;
            } catch (Exception e) {
                // Checked exceptions cannot leave a Supplier, so the task's exception becomes the
                // cause of the future's failure.
                throw new CompletionException(e);
            }
        }, executor);
    }
}
