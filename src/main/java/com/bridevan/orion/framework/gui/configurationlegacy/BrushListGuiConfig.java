/*
 * Builds the brush-list menu labels from the config section under ROOT, putting a colour code in
 * front of each configured string. The Status, Headers, Items, Buttons and Errors groups are
 * non-static inner classes that call the outer helpers get, getRaw, getList and format, so every
 * lookup reads the current config field. After updateSource, the same group objects return text
 * from the new source. A missing single string comes back as a visible red "Missing:" marker with
 * its relative path rather than null. Paths passed to the helpers are relative and get ROOT
 * prepended.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Надписи списка кистей из раздела {@code gui.brush-list.} конфигурации.
 */
public class BrushListGuiConfig implements ReloadableConfig {

    // Все пути ниже задаются относительно этого раздела
    private final String ROOT = "gui.brush-list.";

    /**
     * Not final, because updateSource replaces it on reload; each getter reads it at call time, so
     * nothing is cached.
     */
    private FileConfiguration config;

    /**
     * The group objects are created once and handed out by the accessors below. Because they are
     * inner instances, they share this object's config.
     */
    private final Status status = new Status();

    private final Headers headers = new Headers();

    private final Items items = new Items();

    private final Buttons buttons = new Buttons();

    private final Errors errors = new Errors();

    public BrushListGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    /**
     * For example, title "X" gives "§9X"; if the key is absent, the result is "§cMissing: title".
     */
    public String getTitle() {
        return get("title", "§9");
    }

    public Status status() {return status;}

    public Headers headers() {return headers;}

    public Items items() {return items;}

    public Buttons buttons() {return buttons;}

    public Errors errors() {return errors;}


    /**
     * Status labels; buffered is red, permanent gold, default and temporary yellow.
     */
    public class Status {
        public String getDefault()  { return get("status.default", "§e");  }
        public String getTemp()     { return get("status.temp", "§e"); }
        public String getPerm()     { return get("status.perm", "§6");  }
        public String getBuffered() { return get("status.buffered", "§c");  }
    }

    public class Headers {
        public String getCp()      { return get("headers.cp", "§b§l");      }
        public String getCopy()    { return get("headers.copy", "§b§l");   }
        public String getCrystal() { return get("headers.crystal", "§b§l"); }
        public String getPlump()   { return get("headers.plump", "§d§l"); }
        public String getEditor()  { return get("headers.editor", "§d§l");   }
        public String getGen()     { return get("headers.gen", "§5§l");      }
    }

    /**
     * The lore getters return lists built by getList, so an absent lore key yields an empty list
     * rather than a Missing marker.
     */
    public class Buttons {

        public String getBufferName() { return get("buttons.buffer", "§a"); }
        public List<String> getBufferLore() { return getList("buttons.buffer-lore", "§7"); }

        public String getBufferMainName() { return get("buttons.buffer-main", "§a"); }
        public List<String> getBufferMainLore() { return getList("buttons.buffer-main-lore", "§7"); }

        public String getListName() { return get("buttons.list", "§a"); }
        public String getListLore() { return get("buttons.list-lore", "§7"); }

        public String getSettingsName() { return get("buttons.settings", "§e"); }
        public List<String> getSettingsLore() { return getList("buttons.settings-lore", "§7"); }

        public String getMacroName() { return get("buttons.macro", "§d"); }
        public List<String> getMacroLore() { return getList("buttons.macro-lore", "§7"); }

    }

    public class Errors {

        public String getDevMode() { return get("errors.dev-mode", "§c"); }

        public String getLimitBuffer() { return get("errors.limit-buffer", "§c"); }
    }

    public class Items {

        private final String BASE = "items.lore.";

        /**
         * Uses getRaw, so the configured text gets no colour from get. For example, "Schems:" with
         * count "3" becomes "§eSchems: §63". An absent key still produces a line, with "Missing:
         * items.lore.schems-count" in yellow.
         */
        public String getLoreSchemsCount(String count) {
            return "§e" + getRaw("items.lore.schems-count") + " " + "§6" + count;
        }

        public String getLoreEquip() { return get(BASE + "equip", "§7"); }
        public String getLoreDelete() { return get(BASE + "delete", "§7"); }
        public String getLoreMakePerm() { return get(BASE + "make-perm", "§7"); }
        public String getLoreMakeBuffer() { return get(BASE + "make-buffer", "§7"); }
        public String getLoreMakeTemp() { return get(BASE + "make-temp", "§7"); }
        public String getLoreSettings() { return get(BASE + "settings", "§7"); }
        public String getLoreExpandView() { return get(BASE + "expand-view", "§7"); }
        public String getLoreCollapseView() { return get(BASE + "collapse-view", "§7"); }

        /**
         * These three use the grey §8 line colour, so format writes the inserted value in §7.
         */
        public String getLoreFlags(String flags) { return format(BASE + "flags", "§8", flags); }
        public String getLoreScrollMode(String status) { return format(BASE + "scroll-mode", "§8", status); }
        public String getLoreAnchor(String anchor) { return format(BASE + "anchor", "§8", anchor); }

        public String getLoreRange(String range) { return format(BASE + "range", "§8", range); }
        public String getLoreFormula(String formula) { return format(BASE + "formula", "§8", formula); }
        public String getLoreFormulaFull() {return get(BASE + "formula-full", "§8"); }

        public String getLorePattern(String pattern) { return format(BASE + "pattern", "§7", pattern); }

        public String getLoreRadius(String radius) { return format(BASE + "radius", "§7", radius); }
        public String getLoreGrain(String grain) { return format(BASE + "grain", "§7", grain); }
        public String getLoreEditorMode() { return get(BASE + "editor-mode", "§7"); }
        public String getLorePointsCount(String count) { return format(BASE + "points-count", "§7", count); }
        /**
         * Uses getRaw, so an absent key gives "§7Missing: items.lore.constructs-on", with no word
         * or placeholder to replace.
         */
        public String getLoreConstructsOn(String active) {

            String base = getRaw("items.lore.constructs-on");

            // Слово «ВКЛ» выделяется зелёным, значение {0} — белым
            String head = base.replace("ВКЛ", "§a" + "ВКЛ" + "§7");
            // For example, "ВКЛ: {0}" with "2" gives "§7§aВКЛ§7: §f2§7". §7 is restored after both
            // the word and the value, so the rest of the line stays grey.
            return "§7" + head.replace("{0}", "§f" + active + "§7");

        }
        public String getLoreConstructsOff() {
            String base = getRaw("items.lore.constructs-off");
            // No colour code follows the word, so any text after it in the same line also shows
            // red.
            String head = base.replace("ВЫКЛ", "§c" + "ВЫКЛ"); // Слово «ВЫКЛ» выделяется красным
            return "§7" + head;
        }
    }

    // Строка без цвета; при её отсутствии возвращает пометку о пропуске
    private String getRaw(String suffixId) {
        // The two-argument getString returns the second argument when the path is absent. That
        // marker carries no colour prefix, so callers add their own.
        return config.getString(ROOT + suffixId , "Missing: " + suffixId);
    }

    private String get(String suffixId, String colorId) {
        String val = config.getString(ROOT + suffixId);
        // The colour is simply prepended, without further processing of the configured text.
        return (val != null) ? colorId + val : "§cMissing: " + suffixId;
    }

    /**
     * Bukkit's getStringList gives an empty list for an absent or non-list path, so this never
     * returns null. Each line gets the colour prefix.
     */
    private List<String> getList(String suffixId, String colorId) {
        return config.getStringList(ROOT + suffixId).stream()
                .map(s -> colorId + s)
                .collect(Collectors.toList());
    }


    // Для серых строк (§8) значение {0} выводится светло-серым, для остальных — белым
    private String format(String suffixId, String colorId, String placeholderVal) {
        // §8 lines show the value in §7 and all others in §f. The flags check below yields §7 as
        // well.
        String valColor = colorId.equals("§8") ? "§7" : "§f";
        if (colorId.equals("§8") && suffixId.contains("flags")) {
            valColor = "§7";
        }
        // No colour is restored after the value, so text following {0} keeps the value's colour.
        // For example, "Range: {0} blocks" with "5" gives "§8Range: §75 blocks", with " blocks"
        // also in §7.
        return get(suffixId, colorId).replace("{0}", valColor + placeholderVal);
    }

    /**
     * Swapping the source here reloads every group at once, since all of them read through this
     * field.
     */
    @Override
    public void updateSource(FileConfiguration newSource) {this.config = newSource;}
}
