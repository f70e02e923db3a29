/*
 * Serves colored text for the copy-paste brush GUI from keys under gui.brush-cp., grouped into
 * title, icon, rotation-mode and mask sections. Their getters build the full key and go through
 * the same lookup, Missing-marker and {0}-filling helpers as the other GUI config holders. Values
 * are read from the current source on each call, so updateSource applies at once.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import org.bukkit.configuration.file.FileConfiguration;

public class CopyPasteGuiConfig implements ReloadableConfig {
    private FileConfiguration config;
    private final String ROOT = "gui.brush-cp.";

    private final Title title = new Title();
    private final Icon icon = new Icon();
    private final RotMode rotMode = new RotMode();
    private final Mask mask = new Mask();

    public CopyPasteGuiConfig(FileConfiguration fullConfig) { this.config = fullConfig; }

    public Title title() { return title; }
    public Icon icon() { return icon; }
    public RotMode rotMode() { return rotMode; }
    public Mask mask() { return mask; }

    public class Title {
        private final String BASE = ROOT + "title.";
        /**
         * The index is shown in gold and followed by §c, restoring the red default after the
         * placeholder.
         */
        public String getHand(String index) { return get(BASE + "hand", "§c").replace("{0}", "§6" + index + "§c"); }
        public String getSimple() { return get(BASE + "simple", "§e"); }
        public String getPreview() { return get(BASE + "preview", "§e"); }
    }

    public class Icon {
        private final String BASE = ROOT + "icon.";
        /**
         * Icon details default to dark grey, the same code as LORE_META, and the line goes back to
         * dark grey after the LORE_VAL value.
         */
        public String getFlags(String flags) { return format(BASE + "flags", "§8", flags); }
        public String getScroll(String status) { return format(BASE + "scroll", "§8", status); }
        public String getAnchor(String anchor) { return format(BASE + "anchor", "§8", anchor); }
        public String getRange(String range) { return format(BASE + "range", "§8", range); }
        public String getNote() { return get(BASE + "note", Palette.LORE_TEXT); }
    }

    public class RotMode {
        private final String BASE = ROOT + "rotation-mode.";
        public String getPrefix() { return get(BASE + "prefix", "§e"); }
    }

    public class Mask {
        private final String BASE = ROOT + "mask.";
        public String getName(String status) { return format(BASE + "name", "§e", status); }
    }

    private String get(String path, String colorPrefix) {
        String val = config.getString(path);
        return val != null ? TextFormatter.process(val, colorPrefix) : "§cMissing: " + path;
    }
    private String format(String path, String prefix, String arg0) { return get(path, prefix).replace("{0}", Palette.LORE_VAL + arg0 + prefix); }
    /**
     * Later calls from any section see the new source, since they read config through the outer
     * instance.
     */
    @Override public void updateSource(FileConfiguration newSource) { this.config = newSource; }
}
