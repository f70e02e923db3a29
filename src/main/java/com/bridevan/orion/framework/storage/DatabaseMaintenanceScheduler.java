/*
 * Purges expired player records on a repeating asynchronous Bukkit timer. start schedules a single
 * task that reads the profile TTL from MainConfig on each run; shutdown cancels it and clears the
 * field so that start can schedule again.
 */
package com.bridevan.orion.framework.storage;

import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.storage.sql.SQLiteMaintenanceDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

@Singleton
public class DatabaseMaintenanceScheduler {

	/**
	 * At 20 ticks per second, 6000 ticks delay the first run by five minutes, and 1728000 ticks
	 * are 86400 seconds, so after that it runs once a day.
	 */
	private static final long DELAY_TICKS = 6000L;
	private static final long PERIOD_TICKS = 1728000L;

	private final JavaPlugin plugin;
	private final MainConfig mainConfig;
	private final SQLiteMaintenanceDao maintenanceDao;

	private BukkitTask cleanupTask;

	@Inject
	public DatabaseMaintenanceScheduler(JavaPlugin plugin, MainConfig mainConfig,
			SQLiteMaintenanceDao maintenanceDao) {
		this.plugin = plugin;
		this.mainConfig = mainConfig;
		this.maintenanceDao = maintenanceDao;
	}

	public void start() {
		// A second start call while the timer is live returns here, so there is never more than
		// one cleanup timer.
		if (cleanupTask != null && !cleanupTask.isCancelled()) {
			return;
		}

		cleanupTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin,
				() -> {
					int cacheTtl = 0;
					int profileTtl = mainConfig.getProfileTtlDays();

					// The DAO is called only when a TTL is positive, so a zero or negative profile
					// TTL turns cleanup off.
					if (cacheTtl > 0 || profileTtl > 0) {
						maintenanceDao.cleanupExpiredPlayers(cacheTtl, profileTtl);
					}
				}, DELAY_TICKS, PERIOD_TICKS);
	}

	public void shutdown() {
		if (cleanupTask != null && !cleanupTask.isCancelled()) {
			cleanupTask.cancel();
			cleanupTask = null;
		}
	}
}
