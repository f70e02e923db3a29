/*
 * Provides the command (macro) menu labels, read by full path under the command section. Single
 * strings go through TextFormatter.process with a colour, and format then inserts a white value in
 * place of {0}. The Record, Item and Message groups are inner classes that share the outer config,
 * so updateSource changes what all of them return. Missing strings yield a red "Missing:" marker
 * carrying the path.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Надписи меню команд (макросов) из раздела {@code gui.command.} конфигурации.
 */
public class CommandGuiConfig implements ReloadableConfig {

    private final String ROOT = "gui.command.";

    private FileConfiguration config;


    private final Record record = new Record();

    private final Item item = new Item();

    private final Message message = new Message();

    public CommandGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    /**
     * @return заголовок меню с номером страницы
     */
    public String getTitle(int page) {
        // The page suffix is added after processing. For example, page 2 gives the processed title
        // followed by "§7 (p. 2)"; page is not range-checked.
        return get("gui.command.title", "§5§l") + "§7" + " (p. " + page + ")";
    }


    public Record record() {return record;}

    public Item item() {return item;}

    public Message message() {return message;}


    public class Record {
        private final String BASE = "gui.command.record.";

        public String getName() { return get("gui.command.record.name", "§d"); }
        /**
         * getList returns the lines uncoloured, so §7 is added here. An absent key gives an empty
         * list.
         */
        public List<String> getLore() {
            return getList("gui.command.record.lore").stream()
                    .map(s -> "§7" + s)
                    .collect(Collectors.toList());
        }
    }

    public class Item {
        private final String BASE = "gui.command.item.";

        public String getName(String macroName) {
            return format("gui.command.item.name", "§e", macroName);
        }

        public String getCmdPrefix() { return get("gui.command.item.cmd-prefix", "§a"); }

        public String getEmpty() { return get("gui.command.item.empty", "§8"); }

        /**
         * For example, 3 becomes "§f3§8" wherever {0} remains after processing.
         */
        public String getMore(int count) { return format("gui.command.item.more", "§8", String.valueOf(count)); }
    }

    public class Message {
        private final String BASE = "gui.command.message.";

        public String getDeleted() {return get("gui.command.message.deleted", "§a");}
    }

    // Берёт строку по полному пути; при её отсутствии возвращает пометку о пропуске
    private String get(String path, String colorId) {
        String val = config.getString(path);
        return (val != null) ? TextFormatter.process(val, colorId) : "§cMissing: " + path;
    }

    private List<String> getList(String path) {
        // The contains check returns a fresh empty list for an absent key. Present lines are
        // returned as stored, with no prefix or processing.
        if (!config.contains(path)) return new ArrayList<>();
        return config.getStringList(path);
    }

    // Подставляет значение вместо {0} белым цветом и возвращает исходный цвет после него
    private String format(String path, String colorId, String placeholderVal) {
        // Only the literal {0} is replaced, after processing, and the passed colour resumes after
        // the value.
        return get(path, colorId).replace("{0}", "§f" + placeholderVal + colorId);
    }


    /**
     * Record, Item and Message read this field, so they pick up the new source.
     */
    @Override
    public void updateSource(FileConfiguration newSource) {this.config = newSource;}

}
