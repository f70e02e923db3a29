// Stand-in for Bukkit's YamlConfiguration, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    @Override
    public String saveToString() {
        Map<String, Object> out = toMap();
        if (options.copyDefaults && defaults != null) merge(defaults, this, out);
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String body = out.isEmpty() ? "" : new Yaml(d).dump(out);
        if (options.header == null) return body;
        StringBuilder sb = new StringBuilder();
        for (String line : options.header.split("\n")) sb.append("# ").append(line).append('\n');
        return sb.append(body).toString();
    }

    private static void merge(ConfigurationSection defs, ConfigurationSection actual, Map<String, Object> out) {
        for (String key : defs.getKeys(true)) {
            if (!(defs.get(key) instanceof ConfigurationSection) && !actual.isSet(key)) actual.set(key, defs.get(key));
        }
        out.clear();
        out.putAll(((YamlConfiguration) actual).toMap());
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object data = new Yaml().load(contents);
        // A document whose top level is not a mapping loads as an empty configuration here,
        // whereas Bukkit throws InvalidConfigurationException for it.
        if (data instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), v));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }
}
