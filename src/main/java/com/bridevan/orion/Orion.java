/*
 * Checks its prerequisites in turn (dependency loading, the FastAsyncWorldEdit plugin, a usable
 * WorldEdit platform) and disables itself at the first failure. Only when all of them pass does it
 * save the default config and hand wiring to Bootstrap, whose shutdown runs on disable.
 */
package com.bridevan.orion;

import com.bridevan.orion.framework.loader.DependencyManager;
import com.google.inject.Injector;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.platform.NoCapablePlatformException;

import org.bukkit.plugin.java.JavaPlugin;

public final class Orion extends JavaPlugin {

    private Bootstrap context;
    private Injector injector;

    @Override
    public void onEnable() {

        try {
            new DependencyManager(this).load();
        } catch (Exception e) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Covers the case where the plugin ended up disabled during load without an exception
        // reaching the catch.
        if (!isEnabled()) return;

        if (getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
            getLogger().severe("FastAsyncWorldEdit not found! Disabling 1b1v.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        try {
            // Throws NoCapablePlatformException when WorldEdit has no platform registered, the
            // state these messages attribute to a reload.
            WorldEdit.getInstance().getConfiguration();
        } catch (NoCapablePlatformException e) {
            getLogger().severe("=============================================");
            getLogger().severe(" DETECTED SERVER RELOAD (/reload confirm)");
            getLogger().severe(" FastAsyncWorldEdit does NOT support hot-reloading.");
            getLogger().severe(" 1b1v will disable itself to prevent data corruption.");
            getLogger().severe(" Please use a full server RESTART to apply changes.");
            getLogger().severe("=============================================");

            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        saveDefaultConfig();

        context = new Bootstrap(this);
        context.init();
    }

    @Override
    public void onDisable() {

        // context stays null when any check returned early, so shutdown is skipped.
        if (context != null) {

            context.shutdown();
        }
    }


}
