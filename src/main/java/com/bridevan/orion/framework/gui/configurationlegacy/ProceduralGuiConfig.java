/*
 * Serves colored text for the procedural brush GUI from keys under gui.brush-pro.: header titles,
 * info lines, construct entries and the seed button. Each section builds a full key and uses the
 * private lookup, which runs values through TextFormatter or returns a red Missing marker. It also
 * uses format, which drops one value into {0}. The config is read on each call and replaced by
 * updateSource.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import org.bukkit.configuration.file.FileConfiguration;

public class ProceduralGuiConfig implements ReloadableConfig {
    private FileConfiguration config;
    private final String ROOT = "gui.brush-pro.";

    private final Titles titles = new Titles();
    private final Info info = new Info();
    private final Constructs constructs = new Constructs();
    private final Buttons buttons = new Buttons();

    public ProceduralGuiConfig(FileConfiguration fullConfig) { this.config = fullConfig; }

    public Titles titles() { return titles; }
    public Info info() { return info; }
    public Constructs constructs() { return constructs; }
    public Buttons buttons() { return buttons; }

    public class Titles {
        private final String BASE = ROOT + "titles.";
        /**
         * Each title has its own bold header color as default: pink, purple and aqua, per Palette.
         */
        public String getPlump() { return get(BASE + "plump", Palette.HEADER_PINK); }
        public String getGen() { return get(BASE + "gen", Palette.HEADER_PURPLE); }
        public String getCrystal() { return get(BASE + "crystal", Palette.HEADER_AQUA); }
    }

    public class Info {
        private final String BASE = ROOT + "info.";
        // Infos {0}
        public String getPattern(String val) { return format(BASE + "pattern", "§8", val); }
        public String getFlags(String val) { return format(BASE + "flags", "§8", val); }
        public String getRange(String val) { return format(BASE + "range", "§8", val); }

        // Formule {0}
        public String getFormula(String val) { return format(BASE + "formula", "§8", val); }

        /**
         * Unlike getFormula this takes no value, so any {0} in the template stays literal.
         */
        public String getFormulaFull() { return get(BASE + "formula-full", "§8"); }

        public String getResetHint() { return get(BASE + "reset-hint", Palette.BTN_CLOSE); }

        public String getModePlump() { return get(BASE + "mode-plump", "§8"); }
        public String getModeCrystal() { return get(BASE + "mode-crystal", "§8"); }
    }

    public class Constructs {
        private final String BASE = ROOT + "constructs.";

        public String getName() { return get(BASE + "name", "§6"); }
        // Colore les données {0}
        public String getLoreMode(String val) { return format(BASE + "lore-mode", "§7", val); }
        public String getLoreActive(String val) { return format(BASE + "lore-active", "§7", val); }
        public String getLoreHint() { return get(BASE + "lore-hint", "§e"); }
    }

    public class Buttons {
        private final String BASE = ROOT + "buttons.";
        /**
         * The seed value uses LORE_VAL, then yellow resumes for the rest of the button name.
         */
        public String getSeed(String val) { return format(BASE + "seed", "§e", val); }
        public String getSeedLore() { return get(BASE + "seed-lore", Palette.LORE_TEXT); }
    }

    private String get(String path, String colorPrefix) {
        String val = config.getString(path);
        return val != null ? TextFormatter.process(val, colorPrefix) : "§cMissing: " + path;
    }
    /**
     * Every {0} occurrence is replaced, since String.replace is not limited to the first match.
     */
    private String format(String path, String prefix, String arg0) { return get(path, prefix).replace("{0}", Palette.LORE_VAL + arg0 + prefix); }
    @Override public void updateSource(FileConfiguration newSource) { this.config = newSource; }
}
