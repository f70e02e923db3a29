/*
 * Verifies required libraries at startup by probing one known class per library through the
 * plugin's class loader. The map keeps insertion order, so libraries are checked in the order
 * listed, and the label is what appears in the log.
 */
package com.bridevan.orion.framework.loader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks, before anything else loads, that the libraries shaded into the jar and those the server
 * provides can be loaded. A missing one is logged by name and the plugin disables itself.
 */
public class DependencyManager {

    private static final Map<String, String> REQUIRED = new LinkedHashMap<>();

    static {
        REQUIRED.put("Guice", "com.google.inject.Guice");
        REQUIRED.put("jakarta.inject", "jakarta.inject.Inject");
        REQUIRED.put("aopalliance", "org.aopalliance.intercept.MethodInterceptor");
        REQUIRED.put("HikariCP", "com.zaxxer.hikari.HikariDataSource");
        REQUIRED.put("SQLite JDBC", "org.sqlite.JDBC");
        REQUIRED.put("Gson", "com.google.gson.Gson");
        REQUIRED.put("Adventure", "net.kyori.adventure.text.Component");
    }

    private final JavaPlugin plugin;

    public DependencyManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        ClassLoader loader = plugin.getClass().getClassLoader();
        for (Map.Entry<String, String> library : REQUIRED.entrySet()) {
            try {
                // false skips static initialisation, so only the class's presence is tested and
                // none of its static code runs.
                Class.forName(library.getValue(), false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                plugin.getLogger().severe("Required library " + library.getKey() + " (" + library.getValue()
                        + ") is missing. Disabling 1b1v.");
                plugin.getServer().getPluginManager().disablePlugin(plugin);
                // Stops at the first missing library, so only that one is logged.
                return;
            }
        }
    }
}
