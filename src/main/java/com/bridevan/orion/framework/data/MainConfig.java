/*
 * Reloads the plugin's config file and copies a few core settings, plus a map from material to
 * brush string, into fields that callers read through getters. Until load runs, the getters return
 * 0, false, null and an empty map. An exception in either loading step is logged as severe and
 * skips whatever steps remain, while values already assigned stay in place.
 */
package com.bridevan.orion.framework.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MainConfig {

    private final JavaPlugin plugin;

    @Getter
    private int limitsMaxGroupLoadSize;
    @Getter
    private int profileTtlDays;
    @Getter
    private boolean showPasteMessage;
    @Getter
    private String updateManifestUrl;

    private final Map<Material, String> defaultBrushes = new HashMap<>();

    public MainConfig(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A read-only view over the live map, so a later load shows through to callers already holding
     * it.
     */
    public Map<Material, String> getDefaultBrushes() {
        return Collections.unmodifiableMap(defaultBrushes);
    }

    public void load() {
        // Rereads the file from disk first, so getConfig reflects its current contents rather than
        // a copy already in memory.
        plugin.reloadConfig();

        FileConfiguration config = plugin.getConfig();

        try {
            loadCoreSettings(config);
            loadDefaultBrushes(config);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load config!", e);
        }
    }

    private void loadCoreSettings(FileConfiguration config) {
        // Missing keys fall back to 50 (group load), 180 (profile TTL days), false (paste
        // message) and no manifest address.
        limitsMaxGroupLoadSize = config.getInt("limits.max-group-load-size", 50);
        profileTtlDays = config.getInt("profile-ttl-days", 180);
        showPasteMessage = config.getBoolean("show-paste-message", false);
        updateManifestUrl = config.getString("update-check.manifest-url", "");
    }

    private void loadDefaultBrushes(FileConfiguration config) {
        // Cleared first so entries removed from the file do not linger after a reload.
        defaultBrushes.clear();

        ConfigurationSection section = config.getConfigurationSection("default-brushes");

        if (section != null) {
            // Only direct children are read; each key names a material and its string value is
            // stored as the brush.
            for (String key : section.getKeys(false)) {
                // Upper-casing lets a key such as stone match STONE; keys that differ only in case
                // land on one material, and the one read later wins.
                Material mat = Material.matchMaterial(key.toUpperCase(Locale.ROOT));

                if (mat != null) {
                    defaultBrushes.put(mat, section.getString(key));
                } else {
                    // Unknown names are skipped with a warning, so one bad entry does not stop the
                    // rest.
                    plugin.getLogger().warning("[1b1v] Invalid material in default-brushes: '" + key + "'");
                }
            }
        }
    }
}
