// Stand-in for Bukkit's PluginDescriptionFile: the fields of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> data;

    public PluginDescriptionFile(InputStream in) {
        // No field is checked here, unlike Bukkit, which throws InvalidDescriptionException when
        // name, main or version is missing.
        Map<String, Object> loaded = new Yaml().load(in);
        this.data = loaded;
    }

    public String getName() { return (String) data.get("name"); }

    public String getMain() { return (String) data.get("main"); }

    public String getVersion() { return String.valueOf(data.getOrDefault("version", "")); }

    public String getDescription() { return (String) data.get("description"); }

    public List<String> getDepend() { return list("depend"); }

    public List<String> getSoftDepend() { return list("softdepend"); }

    public List<String> getProvides() { return list("provides"); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = data.get("commands");
        return c instanceof Map ? (Map<String, Map<String, Object>>) c : Map.of();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object c = data.get("permissions");
        return c instanceof Map ? (Map<String, Map<String, Object>>) c : Map.of();
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List<String>) v : v == null ? List.of() : List.of(String.valueOf(v));
    }
}
