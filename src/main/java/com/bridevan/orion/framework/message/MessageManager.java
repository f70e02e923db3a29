/*
 * Builds an in-memory message catalog from YAML files bundled in the plugin and formats chat
 * output from it. load runs from the constructor and can be called again. It clears the maps,
 * reads each bundled file in order, stores strings and string lists with & color codes translated,
 * and copies raw leaf values into the configuration returned by getConfig. Lookups use dotted
 * keys, and a missing key gives a red notice text or an empty list. send fills numbered {n}
 * placeholders, then adds a color and prefix chosen by the message type.
 */
package com.bridevan.orion.framework.message;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class MessageManager {

    /**
     * Added in front of ERROR, SUCCESS and INFO messages only, by colorizeByType.
     */
    private static final String PREFIX = "§8[§b1b1v§8] §r";

    private final JavaPlugin plugin;
    private final Map<String, String> messages = new HashMap<>(); // Üretilen birleşik dil haritası
    private final Map<String, List<String>> listMessages = new HashMap<>(); // Liste tabanlı (Lore vb.) dil haritası
    /**
     * Replaced by a new object on each load, so an earlier getConfig result keeps the old values.
     */
    private FileConfiguration langConfig;
    

    /**
     * Read in this order; when a key appears in two files, the later file's value wins in both
     * maps and in langConfig.
     */
    private static final String[] RESOURCE_FILES = {
            "lang/chat.yml",
            "lang/guicommon.yml",
            "lang/guibrushlist.yml",
            "lang/guiconstruct.yml",
            "lang/guiclipboard.yml",
            "lang/guibrush.yml",
            "lang/guicommand.yml"
    };

    @Inject
    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Clearing first stops keys removed from the files from surviving a reload.
        messages.clear();
        listMessages.clear();
        langConfig = new YamlConfiguration();

        for (String path : RESOURCE_FILES) {
            YamlConfiguration internalConf = loadDefaultConfig(path);

            // A missing or unreadable resource is logged and skipped, so the remaining files still
            // load.
            if (internalConf == null) {
                plugin.getLogger().warning("Could not find internal resource: " + path);
                continue;
            }

            parseConfig(internalConf);

            // getKeys(true) lists every nested path. Sections are skipped because setting each
            // leaf path creates its parents. Values copied here stay untranslated, unlike those in
            // messages.
            for (String key : internalConf.getKeys(true)) {
                Object value = internalConf.get(key);
                if (!(value instanceof ConfigurationSection)) {
                    langConfig.set(key, value);
                }
            }
        }
    }

    public FileConfiguration getConfig() {
        return langConfig;
    }

    private YamlConfiguration loadDefaultConfig(String path) {
        InputStream stream = plugin.getResource(path);
        if (stream == null) {
            return null;
        }
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not load default resource " + path + ": " + e.getMessage());
            return null;
        }
    }

    private void parseConfig(FileConfiguration conf) {
        for (String key : conf.getKeys(true)) {
            // Values that are neither strings nor lists, such as numbers, go into neither map, so
            // get reports them as not found.
            if (conf.isString(key)) {
                messages.put(key, color(conf.getString(key)));
            } else if (conf.isList(key)) {
                List<String> rawList = conf.getStringList(key);
                List<String> coloredList = new ArrayList<>();
                for (String s : rawList) {
                    coloredList.add(color(s));
                }
                listMessages.put(key, coloredList);
            }
        }
    }

    public void send(CommandSender sender, OrionMessage message, Object... args) {
        if (sender == null)
            return;

        // Arguments are inserted into text whose colors are already translated, so & codes inside
        // arguments are not converted.
        String rawText = get(message.getKey());

        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // A null argument prints as null. Every occurrence of an index is replaced, so
                // "{0} and {0}" with argument a gives "a and a".
                String val = args[i] == null ? "null" : String.valueOf(args[i]);
                rawText = rawText.replace("{" + i + "}", val);
            }
        }

        sender.sendMessage(colorizeByType(rawText, message.getType()));
    }

    private String colorizeByType(String text, OrionMessage.Type type) {
        String baseColor;
        boolean usePrefix = true;

        // A color code inside the message overrides this base color from that point on; types
        // outside these cases are sent unchanged, with no prefix.
        switch (type) {
            case ERROR -> baseColor = "§c";
            case SUCCESS, INFO -> baseColor = "§7";
            default -> {
                baseColor = "";
                usePrefix = false;
            }
        }

        String result = baseColor + text;
        if (usePrefix) {
            result = PREFIX + result;
        }
        return result;
    }

    public String get(String key) {
        // Missing keys produce visible red text naming the key instead of null, so send and
        // callers still have a string to work with.
        return messages.getOrDefault(key, "§cMessage not found: " + key);
    }

    @Deprecated
    public String get(String key, Object... args) {
        String msg = get(key);
        if (args == null || args.length == 0)
            return msg;

        for (int i = 0; i < args.length; i++) {
            msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return msg;
    }

    public List<String> getList(String key) {
        // A missing key gives a new empty list, not null.
        return listMessages.getOrDefault(key, new ArrayList<>());
    }

    public String get(OrionMessage message) {
        return get(message.getKey());
    }

    public List<String> getList(OrionMessage message) {
        return getList(message.getKey());
    }

    @Deprecated
    public void sendMessage(CommandSender sender, String key) {
        // Sends the looked-up text as stored, with no type color or prefix.
        if (sender != null)
            sender.sendMessage(get(key));
    }

    @Deprecated
    public void sendMessage(CommandSender sender, String key, Object... args) {
        if (sender != null)
            sender.sendMessage(get(key, args));
    }

    private String color(String text) {
        // Only & followed by a valid color or format code is converted; other & characters are
        // kept.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String get(OrionMessage message, Object... args) {
        // Fills placeholders like send does, but returns the text without type color or prefix.
        return get(message.getKey(), args);
    }
}
