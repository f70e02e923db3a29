/*
 * Contract for pointing a GUI text holder at a newly loaded FileConfiguration.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import org.bukkit.configuration.file.FileConfiguration;

public interface ReloadableConfig {
    void updateSource(FileConfiguration newSource);
}
