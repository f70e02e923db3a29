// Stand-in for Bukkit's ConfigurationSection/MemorySection: nested maps addressed by dotted paths,
// with an optional section of defaults consulted for missing values.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bukkit's ConfigurationSection is an interface implemented by MemorySection; here it is a
 * concrete class, and its path separator is always '.', not set through options.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    protected ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public String getName() { return path.substring(path.lastIndexOf('.') + 1); }

    public Object get(String p) {
        Object v = get(p, null);
        if (v == null && root.defaults != null) {
            String full = path.isEmpty() ? p : path + "." + p;
            return root.defaults.get(full, null);
        }
        return v;
    }

    public Object get(String p, Object def) {
        int dot = p.indexOf('.');
        if (dot < 0) {
            Object v = map.get(p);
            return v == null ? def : v;
        }
        Object child = map.get(p.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(p.substring(dot + 1), def) : def;
    }

    public void set(String p, Object value) {
        int dot = p.indexOf('.');
        // A Map value becomes a nested section here; Bukkit's MemorySection keeps it as a plain
        // map value.
        if (dot < 0) {
            if (value == null) map.remove(p);
            else if (value instanceof Map<?, ?> m) createSection(p, m);
            else map.put(p, value);
            return;
        }
        // Setting null under a missing parent still creates the empty parent sections here; Bukkit
        // returns without creating them.
        String head = p.substring(0, dot);
        Object child = map.get(head);
        ConfigurationSection section = child instanceof ConfigurationSection s ? s : createSection(head);
        section.set(p.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String p) {
        int dot = p.indexOf('.');
        if (dot >= 0) {
            Object child = map.get(p.substring(0, dot));
            ConfigurationSection s = child instanceof ConfigurationSection c ? c : createSection(p.substring(0, dot));
            return s.createSection(p.substring(dot + 1));
        }
        ConfigurationSection s = new ConfigurationSection(root, path.isEmpty() ? p : path + "." + p);
        map.put(p, s);
        return s;
    }

    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection s = createSection(p);
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        return s;
    }

    public boolean contains(String p) { return get(p) != null; }

    public boolean isSet(String p) { return get(p, null) != null; }

    public boolean isString(String p) { return get(p) instanceof String; }

    public boolean isList(String p) { return get(p) instanceof List; }

    public ConfigurationSection getConfigurationSection(String p) {
        return get(p) instanceof ConfigurationSection s ? s : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : getKeys(deep)) out.put(k, get(k));
        return out;
    }

    public String getString(String p) { return getString(p, null); }

    public String getString(String p, String def) {
        Object v = get(p);
        return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v);
    }

    public int getInt(String p) { return getInt(p, 0); }

    public int getInt(String p, int def) { return get(p) instanceof Number n ? n.intValue() : def; }

    public long getLong(String p) { return getLong(p, 0); }

    public long getLong(String p, long def) { return get(p) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String p) { return getDouble(p, 0); }

    public double getDouble(String p, double def) { return get(p) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String p) { return getBoolean(p, false); }

    public boolean getBoolean(String p, boolean def) { return get(p) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        // Every non-null element is turned into text here; Bukkit's getStringList keeps only
        // strings and primitive wrappers such as numbers and booleans.
        if (get(p) instanceof List<?> l) for (Object o : l) if (o != null) out.add(String.valueOf(o));
        return out;
    }

    public void addDefault(String p, Object value) {
        if (root.defaults == null) root.defaults = new ConfigurationSection();
        root.defaults.set(path.isEmpty() ? p : path + "." + p, value);
    }

    /** Plain nested maps of this section, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
