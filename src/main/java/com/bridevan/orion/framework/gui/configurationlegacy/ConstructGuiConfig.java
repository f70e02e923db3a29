/*
 * Serves colored GUI text for the construct screens, reading every string from the config under
 * the gui.construct. root. Each section object builds its key from that root plus its own segment
 * and calls the shared private helpers. Those helpers look the key up in the current
 * FileConfiguration on every call, so nothing is cached. Single strings go through TextFormatter
 * and come back as a red Missing marker when absent. Lists are only prefixed and &-translated, and
 * placeholders such as {0} are filled after coloring.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class ConstructGuiConfig implements ReloadableConfig {
    /**
     * Not final so updateSource can swap it; sections read it at call time, so a reload needs no
     * new section objects.
     */
    private FileConfiguration config;
    private final String ROOT = "gui.construct.";

    /**
     * The sections are inner, not static, classes, so they share this instance's ROOT and config.
     */
    private final ClassicMode classicMode = new ClassicMode();
    private final GroupItem groupItem = new GroupItem();
    private final EditorPanel editorPanel = new EditorPanel();
    private final Buttons buttons = new Buttons();
    private final Controls controls = new Controls();
    private final Info info = new Info();

    // Sub-GUI Group Editor
    private final GroupEditor groupEditor = new GroupEditor();

    public ConstructGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    public String getText(String relativePath) { return get(ROOT + relativePath, Palette.LORE_TEXT); }
    /**
     * Replaces {0}, {1} and so on in index order with the plain String.valueOf of each argument,
     * so a null argument prints as null and values get no LORE_VAL coloring, unlike format.
     */
    public String getText(String relativePath, Object... o) { String s=getText(relativePath); for(int i=0;i<o.length;i++) s=s.replace("{"+i+"}", String.valueOf(o[i])); return s; }
    public List<String> getTextList(String relativePath) { return getList(ROOT + relativePath, Palette.LORE_TEXT); }
    public String getName(String relativePath) { return get(ROOT + relativePath, "§e"); }
    public String getName(String relativePath, Object... o) { String s=getName(relativePath); for(int i=0;i<o.length;i++) s=s.replace("{"+i+"}", String.valueOf(o[i])); return s; }
    /**
     * Same substitution as the varargs getText, but with a caller-chosen default color instead of
     * LORE_TEXT or yellow.
     */
    public String getColored(String relativePath, String colorPrefix, Object... o) { String s=get(ROOT + relativePath, colorPrefix); for(int i=0;i<o.length;i++) s=s.replace("{"+i+"}", String.valueOf(o[i])); return s; }
    /**
     * The title template gets gold as its default, and the suffix is appended as given, keeping
     * whatever color codes it carries.
     */
    public String getTitle(String suffix) { return get(ROOT + "title", "§6") + suffix; }
    public String getSuffixEditor() { return get(ROOT + "suffix-editor", Palette.LORE_TEXT); }
    /**
     * The name replaces {0} with no color switch, so it inherits the color in force at that point.
     */
    public String getSuffixTool(String name) { return get(ROOT + "suffix-tool", Palette.LORE_TEXT).replace("{0}", name); }

    public ClassicMode classicMode() { return classicMode; }
    public GroupItem groupItem() { return groupItem; }
    public EditorPanel editorPanel() { return editorPanel; }
    public Buttons buttons() { return buttons; }
    public Controls controls() { return controls; }
    public Info info() { return info; }
    public GroupEditor groupEditor() { return groupEditor; }

    public class ClassicMode {
        private final String BASE = ROOT + "classic-mode.";
        public String getName() { return get(BASE + "name", "§e"); }
        public List<String> getLore(String status) { return formatList(BASE + "lore", Palette.LORE_TEXT, status); }
        public String getStatusActive() { return get(BASE + "status-active", Palette.BTN_ACT); }
        public String getStatusInactive() { return get(BASE + "status-inactive", Palette.LORE_TEXT); }
    }
    public class GroupItem {
        private final String BASE = ROOT + "group-item.";
        public String getLoreCount(String count) { return format(BASE + "lore-count", Palette.LORE_TEXT, count); }
        public String getStatusMulti() { return get(BASE + "status-multi", Palette.BTN_MACRO); }
        public String getStatusActive() { return get(BASE + "status-active", Palette.BTN_ACT); }
        public String getStatusInactive() { return get(BASE + "status-inactive", Palette.LORE_TEXT); }
        public String getStatusPrefix(String status) { return format(BASE + "status-prefix", Palette.LORE_TEXT, status); }
        public String getLoreSelect() { return get(BASE + "lore-select", "§e"); }
        public String getLoreNoBrush() { return get(BASE + "lore-no-brush", Palette.LORE_TEXT); }
    }
    public class EditorPanel {
        private final String BASE = ROOT + "editor-panel.";
        public String getSaveName() { return get(BASE + "save-name", Palette.BTN_ACT); }
        public List<String> getSaveLore(String count) { return formatList(BASE + "save-lore", Palette.LORE_TEXT, count); }
        public String getClearName() { return get(BASE + "clear-name", Palette.BTN_CLOSE); }
        public String getClearLore() { return get(BASE + "clear-lore", Palette.LORE_TEXT); }
        public String getEmptyName() { return get(BASE + "empty-name", Palette.LORE_TEXT); }
        public List<String> getEmptyLore() { return getList(BASE + "empty-lore", Palette.LORE_TEXT); }
    }
    public class Buttons {
        private final String BASE = ROOT + "buttons.";
        public String getEditorMode() { return get(BASE + "editor-mode", Palette.BTN_CLOSE); }
        public String getEditorModeLore() { return get(BASE + "editor-mode-lore", Palette.LORE_TEXT); }
    }
    public class Controls {
        private final String BASE = ROOT + "controls.";
        public String getSeedOn() { return get(BASE + "seed-on", Palette.VAL_ON); }
        public String getSeedOff() { return get(BASE + "seed-off", Palette.BTN_CLOSE); }
        public String getSeedLoreOn() { return get(BASE + "seed-lore-on", Palette.LORE_TEXT); }
        public String getSeedLoreOff() { return get(BASE + "seed-lore-off", Palette.LORE_TEXT); }
        public List<String> getScaleLore() { return getList(BASE + "scale-lore", Palette.LORE_TEXT); }
    }
    public class Info {
        private final String BASE = ROOT + "info.";
        public String getTitle() { return get(BASE + "title", "§e"); }
        public List<String> getLore() { return getList(BASE + "lore", Palette.LORE_TEXT); }
    }

    // --- GROUP EDITOR (SUB-GUI) ---
    public class GroupEditor {
        private final String BASE = ROOT + "group-editor.";

        public String getTitle(String groupName) {
            // The group name is injected in yellow with no color code after it, so any template
            // text following {0} stays yellow.
            return get(BASE + "title", ChatColor.DARK_AQUA + "" + ChatColor.BOLD).replace("{0}", "§e" + groupName);
        }

        /**
         * Both return a fresh object per call because they hold only a key string; inside
         * GroupEditor the name Buttons means the nested class below, not the outer one.
         */
        public Point point() { return new Point(); }
        public Buttons buttons() { return new Buttons(); }

        public class Point {
            private final String SUB = BASE + "point.";
            public String getName(String index) { return format(SUB + "name", "§d", index); }
            public String getLoreX(String val) { return format(SUB + "lore-x", Palette.LORE_TEXT, val); }
            public String getLoreY(String val) { return format(SUB + "lore-y", Palette.LORE_TEXT, val); }
            public String getLoreZ(String val) { return format(SUB + "lore-z", Palette.LORE_TEXT, val); }
            /**
             * Fills {0} with y and {1} with x, each shown in LORE_VAL and followed by LORE_TEXT so
             * the rest of the line returns to the lore color.
             */
            public String getLoreRot(String y, String x) {
                return get(SUB + "lore-rot", Palette.LORE_TEXT)
                        .replace("{0}", Palette.LORE_VAL + y + Palette.LORE_TEXT)
                        .replace("{1}", Palette.LORE_VAL + x + Palette.LORE_TEXT);
            }
        }

        public class Buttons {
            private final String SUB = BASE + "buttons.";
            public String getBackLore() { return get(SUB + "back-lore", Palette.LORE_TEXT); }
            public String getRefresh() { return get(SUB + "refresh", Palette.BTN_ACT); }
            public String getRefreshLore() { return get(SUB + "refresh-lore", Palette.LORE_TEXT); }
        }
    }

    /**
     * A missing key yields §cMissing: plus the full dotted path, e.g. §cMissing:
     * gui.construct.info.title, so absent entries are visible in the GUI text.
     */
    private String get(String path, String colorPrefix) {
        String val = config.getString(path);
        return val != null ? TextFormatter.process(val, colorPrefix) : "§cMissing: " + path;
    }
    /**
     * Lists skip TextFormatter, so they get no separator styling and no Missing marker; a missing
     * key gives Bukkit's empty string list and the lore simply has no lines.
     */
    private List<String> getList(String path, String colorPrefix) {
        return config.getStringList(path).stream().map(s -> ChatColor.translateAlternateColorCodes('&', colorPrefix + s)).collect(Collectors.toList());
    }
    /**
     * The value is wrapped in LORE_VAL and followed by the prefix again. Trace with prefix §7,
     * template Count: {0} and arg 5: process yields §7Count§f: §f{0}, then the result is
     * §7Count§f: §f§f5§7.
     */
    private String format(String path, String prefix, String arg0) { return get(path, prefix).replace("{0}", Palette.LORE_VAL + arg0 + prefix); }
    /**
     * Same wrapping per line; lines without {0} pass through unchanged.
     */
    private List<String> formatList(String path, String prefix, String arg0) { return getList(path, prefix).stream().map(s -> s.replace("{0}", Palette.LORE_VAL + arg0 + prefix)).collect(Collectors.toList()); }
    /**
     * Only swaps the reference; the next getter call on any section reads from the new source.
     */
    @Override public void updateSource(FileConfiguration newSource) { this.config = newSource; }
}
