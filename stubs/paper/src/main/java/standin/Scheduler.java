// The stand-in server's scheduler: one main thread ticking 20 times a second runs due sync tasks in
// order; due async tasks go to a pool.
package standin;

import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Scheduler implements BukkitScheduler {
    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private final Thread mainThread;
    private volatile long currentTick;
    private volatile boolean running = true;

    final class Task implements BukkitTask, Comparable<Task> {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public int compareTo(Task o) { return due != o.due ? Long.compare(due, o.due) : Integer.compare(id, o.id); }

        @Override
        public int getTaskId() { return id; }

        @Override
        public Plugin getOwner() { return owner; }

        @Override
        public boolean isSync() { return sync; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (queue) {
                queue.remove(this);
            }
        }

        void run() {
            if (cancelled) return;
            try {
                body.run();
            } catch (Throwable t) {
                Logger.getLogger("Scheduler").log(Level.WARNING, "Task #" + id + " for " + (owner == null ? "server" : owner.getName()) + " failed", t);
            }
        }
    }

    public Scheduler() {
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            currentTick++;
            while (true) {
                Task t;
                synchronized (queue) {
                    t = queue.peek();
                    if (t == null || t.due > currentTick) break;
                    queue.poll();
                    if (t.period > 0 && !t.cancelled) {
                        t.due = currentTick + t.period;
                        queue.add(t);
                    }
                }
                if (t.sync) t.run();
                else async.execute(t::run);
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    public boolean isMainThread() { return Thread.currentThread() == mainThread; }

    public long getCurrentTick() { return currentTick; }

    public void stop() {
        running = false;
        async.shutdownNow();
    }

    private BukkitTask schedule(Plugin plugin, Runnable r, boolean sync, long delay, long period) {
        // A null plugin is accepted here, and its tasks are logged as the server's, unlike Bukkit,
        // whose scheduler rejects a null plugin with an IllegalArgumentException. A disabled
        // plugin gets an IllegalStateException rather than Bukkit's IllegalPluginAccessException.
        // A null Runnable is also accepted: it only fails when the task runs, and that failure is
        // caught and logged, whereas Bukkit rejects it at registration.
        if (plugin != null && !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        Task t = new Task(plugin, r, sync, delay, period);
        synchronized (queue) {
            queue.add(t);
        }
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, 0); }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (queue) {
            queue.removeIf(t -> {
                if (t.id != taskId) return false;
                t.cancelled = true;
                return true;
            });
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (queue) {
            queue.removeIf(t -> {
                if (t.owner != plugin) return false;
                t.cancelled = true;
                return true;
            });
        }
    }
}
