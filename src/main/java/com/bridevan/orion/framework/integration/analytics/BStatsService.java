/*
 * Starts bStats metrics reporting for the plugin, choosing the metrics id by edition: LITE uses
 * the lite id and every other edition uses the pro id. start() resolves the id, constructs Metrics
 * with it and logs the id and edition at fine level.
 */
package com.bridevan.orion.framework.integration.analytics;

import com.bridevan.orion.bstats.bukkit.Metrics;
import com.bridevan.orion.framework.data.OrionEdition;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class BStatsService {

    private static final int PRO_BSTATS_ID = 34272;
    private static final int LITE_BSTATS_ID = 33796;

    private final JavaPlugin plugin;
    private final OrionEdition edition;

    @Inject
    public BStatsService(JavaPlugin plugin, OrionEdition edition) {
        this.plugin = plugin;
        this.edition = edition;
    }

    public void start() {
        int pluginId = resolvePluginId();
        // A non-positive id only logs a warning and returns, so no Metrics object is created.
        if (pluginId <= 0) {
            plugin.getLogger().warning("[Metrics] bStats plugin-id is missing or invalid. Metrics disabled.");
            return;
        }
        new Metrics(plugin, pluginId);
        plugin.getLogger().fine("[Metrics] bStats initialized (ID: " + pluginId + ", edition: " + edition + ").");
    }

    private int resolvePluginId() {
        return edition == OrionEdition.LITE ? LITE_BSTATS_ID : PRO_BSTATS_ID;
    }
}
