// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Unlike Bukkit's Plugin, this interface does not extend TabExecutor.
 */
public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    FileConfiguration getConfig();

    void saveDefaultConfig();

    void reloadConfig();

    void saveConfig();

    InputStream getResource(String filename);

    void onLoad();

    void onEnable();

    void onDisable();
}
