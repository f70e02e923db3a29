/*
 * Provides the clipboard browser's labels, read by full path under the clipboard-browser section.
 * Each single string passes through TextFormatter.process with its colour, and format then puts
 * the value in place of {0}. The Message, Item, Tabs, FileSection, Bottom and Quick groups are
 * inner classes that call the outer get, format and getList, so they always use the config
 * currently held here. updateSource swaps that source for all of them. Absent strings come back as
 * a red "Missing:" marker carrying the full path.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Надписи обозревателя буфера обмена из раздела {@code gui.clipboard-browser.} конфигурации.
 */
public class ClipboardGuiConfig implements ReloadableConfig {

    private final String ROOT = "gui.clipboard-browser.";

    /**
     * Replaced by updateSource and read on every call, so labels follow the latest loaded source.
     */
    private FileConfiguration config;

    private final Message message = new Message();

    private final Item item = new Item();

    private final Tabs tabs = new Tabs();

    private final FileSection file = new FileSection();

    private final Bottom bottom = new Bottom();

    private final Quick quick = new Quick();

    public ClipboardGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    public String getTitleMain() {
        return get("gui.clipboard-browser.title-main", "§9");
    }

    /**
     * The index is turned into text and passed to format. For example, index 2 puts "§f2§c" in
     * place of any {0} left after processing, so the title colour resumes after the number.
     */
    public String getTitleBrush(int index) {
        return format("gui.clipboard-browser.title-brush", "§c", String.valueOf(index));
    }

    public Message message() {return message;}

    public Item item() {return item;}

    public Tabs tabs() {return tabs;}

    public FileSection file() {return file;}

    public Bottom bottom() {return bottom;}

    public Quick quick() {return quick;}


    public class Message {
        private final String BASE = "gui.clipboard-browser.message.";

        public String getCleared() {return get(BASE + "cleared", "§a");}

        /**
         * The count is converted with String.valueOf; a count of 0 still produces the message with
         * "0" inserted.
         */
        public String getSchemsAdded (int count) {return format(BASE + "schems-added", "§a", String.valueOf(count));}
        public String getFolderNotEmpty() {return get(BASE + "folder-not-empty", "§c");}
        public String getDuplicateIgnored() {return get(BASE + "duplicate-ignored", "§c");}
        /**
         * The error text is inserted as given, in §f, followed by a return to red.
         */
        public String getReadError(String err) {{return format(BASE + "read-error", "§c", err);}}

        public String getGroupUnpacked() { return get(BASE + "group-unpacked", "§a"); }
        public String getGroupCopyError() { return get(BASE + "group-copy-error", "§c"); }

    }

    public class Item {
        private final String BASE = "gui.clipboard-browser.item.";

        public String getSize(String size) { return format(BASE + "size", "§7", size); }

        public String getSchemeActive(String name) { return format(BASE + "scheme-active", "§e", name); }
        public String getSchemeNormal(String name) { return format(BASE + "scheme-normal", "§e", name); }

        public String getInMemory() { return get(BASE + "in-memory", "§7"); }
        /**
         * With §8 this still writes the value in §f and then returns to §8, unlike the brush-list
         * config, which uses §7 for grey lines.
         */
        public String getCountSuffix(int count) { return format(BASE + "count-suffix", "§8", String.valueOf(count)); }
        public String getBlocks() { return get(BASE + "blocks", "§7"); }

        public String getGroupPrefix() { return get(BASE + "group-prefix", "§7"); }
    }

    public class Tabs {
        private final String BASE = "gui.clipboard-browser.tabs.";

        public String getShared() {return get(BASE + "shared", "§e");}
        public String getFavorites() {return get(BASE + "favorites", "§e");}
        public String getSchems() {return get(BASE + "schems", "§e");}

        public String getCurrent() {return get(BASE + "current", "§7");}
        public String getClick() {return get(BASE + "click", "§7");}

        public String getModeCopy(String state) {return format(BASE + "mode-copy", "§e", state);}
        public String getModeCopyLore() {return get(BASE + "mode-copy-lore", "§7");}

        public String getModeRotate(String state) {return format(BASE + "mode-rotate", "§e", state);}
        public String getModeRotateLore() {return get(BASE + "mode-rotate-lore", "§7");}

        public String getClear() {return get(BASE + "clear", "§c");}

        /**
         * getList prefixes every line with §7 itself, so no colour argument is passed here.
         */
        public List<String> getClearLore() {return getList(BASE + "clear-lore");}
    }

    public class FileSection {
        private final String BASE = "gui.clipboard-browser.file.";

        public String getEmpty() {return get(BASE + "empty", "§8");}
        public String getOpen() {return get(BASE + "open", "§7");}

        public String getDeleteFolder() {return get(BASE + "delete-folder", "§c");}
        public String getRenameFolder() {return get(BASE + "rename-folder", "§b");}

        public String getLkmAddBrush() {return get(BASE + "lkm-add-brush", "§a");}
        public String getLkmLoadGlobal() {return get(BASE + "lkm-load-global", "§a");}
        public String getPkmDeleteFav() {return get(BASE + "pkm-delete-fav", "§c");}

        public String getSort(String type) {return format(BASE + "sort", "§e", type);}
        public String getSortFolders() {return get(BASE + "sort-folders", "§f");}
        public String getSortSchems() {return get(BASE + "sort-schems", "§f");}
        public String getSortLore() {return get(BASE + "sort-lore", "§7");}

        public String getCreate() {return get(BASE + "create", "§d");}
        public String getCreateLore() {return get(BASE + "create-lore", "§7");}

        public String getHistoryMode(String state) {return format(BASE + "history-mode", "§7", state);}

        public String getAddAll() {return get(BASE + "add-all", "§a");}
        public String getAddAllLore() {return get(BASE + "add-all-lore", "§7");}
    }

    public class Bottom {
        private final String BASE = "gui.clipboard-browser.bottom.";

        public String getBufferCurrent() {return get(BASE + "buffer-current", "§b§l");}
        public String getBufferNormal() {return get(BASE + "buffer-normal", "§7");}
        /**
         * For example, with "+{0} more" and 4, any {0} left after processing becomes "§f4§8".
         */
        public String getMore(int count) {return format(BASE + "more", "§8", String.valueOf(count));}

        public String getSwitchLore() {return get(BASE + "switch-lore", "§e");}

        public String getFaweActive() {return get(BASE + "fawe-active", "§7");}
        public String getFaweLore() {return get(BASE + "fawe-lore", "§7");}
    }

    public class Quick {
        private final String BASE = "gui.clipboard-browser.quick.";

        /**
         * The given path is inserted in white, and grey resumes after it.
         */
        public String getPath(String path) {
            return format(BASE + "path", "§8", path);
        }

        public String getClick() {
            return get(BASE + "click", "§7");
        }
    }


    // Берёт строку по полному пути; при её отсутствии возвращает пометку о пропуске
    private String get(String path, String colorId) {
        // Here the marker includes the full path, because callers pass whole paths rather than
        // suffixes.
        String val = config.getString(path);
        return (val != null) ? TextFormatter.process(val, colorId) : "§cMissing: " + path;
    }

    // Подставляет значение вместо {0} белым цветом и возвращает исходный цвет после него
    private String format(String path, String colorId, String placeholderVal) {
        // Processing happens before replacement, so the inserted value never goes through
        // TextFormatter.process. Only the literal token {0} is replaced, each time it appears.
        return get(path, colorId).replace("{0}", "§f" + placeholderVal + colorId);
    }

    private List<String> getList(String path) {
        // An absent key yields a new empty list instead of reading a default list.
        if (!config.contains(path)) return new ArrayList<>();
        // Lines are only prefixed with §7 and are not passed through TextFormatter.process, unlike
        // single strings.
        return config.getStringList(path).stream()
                .map(s -> "§7" + s)
                .collect(Collectors.toList());
    }


    /**
     * Every inner group reads the outer config, so one assignment switches them all.
     */
    @Override
    public void updateSource(FileConfiguration newSource) {this.config = newSource;}
}
