// Stand-in for FAWE's Bukkit implementation object (IFawe): its folder, a task manager on the
// server's scheduler and a queue handler on FAWE's base class.
package standin.fawe;

import com.fastasyncworldedit.core.FAWEPlatformAdapterImpl;
import com.fastasyncworldedit.core.IFawe;
import com.fastasyncworldedit.core.queue.implementation.QueueHandler;
import com.fastasyncworldedit.core.queue.implementation.preloader.Preloader;
import com.fastasyncworldedit.core.regions.FaweMaskManager;
import com.fastasyncworldedit.core.util.TaskManager;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandInFawe implements IFawe {
    private final Plugin plugin;
    private final TaskManager tasks;

    public StandInFawe(Plugin plugin) {
        this.plugin = plugin;
        this.tasks = new TaskManager() {
            @Override
            public int repeat(@Nonnull Runnable r, int interval) {
                return Bukkit.getScheduler().runTaskTimer(plugin, r, interval, interval).getTaskId();
            }

            @Override
            public int repeatAsync(@Nonnull Runnable r, int interval) {
                return Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, r, interval, interval).getTaskId();
            }

            @Override
            public void async(@Nonnull Runnable r) { Bukkit.getScheduler().runTaskAsynchronously(plugin, r); }

            @Override
            public void task(@Nonnull Runnable r) { Bukkit.getScheduler().runTask(plugin, r); }

            @Override
            public void later(@Nonnull Runnable r, int delay) { Bukkit.getScheduler().runTaskLater(plugin, r, delay); }

            @Override
            public void laterAsync(@Nonnull Runnable r, int delay) {
                Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, r, delay);
            }

            @Override
            public void cancel(int task) { Bukkit.getScheduler().cancelTask(task); }
        };
    }

    @Override
    public File getDirectory() { return plugin.getDataFolder(); }

    @Override
    public TaskManager getTaskManager() { return tasks; }

    @Override
    public Collection<FaweMaskManager> getMaskManagers() { return List.of(); }

    @Override
    public String getPlatform() { return "Bukkit"; }

    @Override
    public UUID getUUID(String name) {
        // Only online players are found here, so a name or UUID of an offline player gives null;
        // FAWE's Bukkit class looks both up through the server's offline players.
        Player p = Bukkit.getPlayer(name);
        return p == null ? null : p.getUniqueId();
    }

    @Override
    public String getName(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        return p == null ? null : p.getName();
    }

    @Override
    public QueueHandler getQueueHandler() {
        return new QueueHandler() {
            @Override
            public void startUnsafe(boolean parallel) {
            }

            @Override
            public void endUnsafe(boolean parallel) {
            }
        };
    }

    @Override
    public Preloader getPreloader(boolean initialise) { return null; }

    @Override
    public FAWEPlatformAdapterImpl getPlatformAdapter() { return (chunk, mask, lighting) -> { }; }
}
