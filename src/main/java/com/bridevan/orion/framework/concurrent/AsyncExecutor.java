/*
 * Holds one shared thread pool that the rest of the plugin takes from getExecutor.
 */
package com.bridevan.orion.framework.concurrent;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The plugin's pool for edits and geometry. Tasks on it may fan out with invokeAll on the same
 * pool, so it grows threads as needed instead of having a fixed size.
 */
@Singleton
public class AsyncExecutor {

    private final AtomicInteger threadCount = new AtomicInteger();
    /**
     * A cached pool creates a thread whenever none is idle and retires threads that sit idle for
     * sixty seconds. Daemon threads never keep the JVM running, and the names count up as
     * 1b1v-async-1, 1b1v-async-2.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "1b1v-async-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public ExecutorService getExecutor() {
        return executor;
    }

    public void shutdown() {
        executor.shutdown();
    }
}
