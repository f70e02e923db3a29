/*
 * Resolves GUI text from the gui.common section of a Bukkit FileConfiguration. Each found string
 * goes through TextFormatter.process with a default color chosen per key, and numbered {i}
 * placeholders are then filled. Inner classes group keys by sub-section under their own BASE path
 * and call the outer private helpers, so they all read the single config field. updateSource swaps
 * that field, and every later lookup sees the new source, including lookups through sub-objects
 * handed out earlier. A missing scalar key yields a red marker text instead of null.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

public class CommonGuiConfig implements ReloadableConfig {
    /**
     * Not final because updateSource replaces it; every lookup reads it anew and nothing is
     * cached.
     */
    private FileConfiguration config;
    /**
     * Prefix for every key; each BASE below extends it, so Nav keys resolve under gui.common.nav.
     */
    private final String ROOT = "gui.common.";

    public CommonGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    // --- Core Methods returning Default Gray (Zuřivě Šedé) for pure text ---
    public String getText(String relativePath) { return get(ROOT + relativePath, "§7"); }
    /**
     * Replaces {0}, {1}, … in order with String.valueOf of each argument and adds no coloring; if
     * the resolved text is "Page {0}/{1}", the arguments 2 and 5 give "Page 2/5". Replacement runs
     * one index at a time, so an argument containing "{1}" would be replaced again on the next
     * pass, and placeholders past args.length stay literal.
     */
    public String getText(String relativePath, Object... args) {
        var val = getText(relativePath);
        for(int i=0; i<args.length; i++) val = val.replace("{" + i + "}", String.valueOf(args[i]));
        return val;
    }
    public List<String> getTextList(String relativePath) { return getList(ROOT + relativePath, "§7"); }

    // --- Core Methods returning Default Yellow (Nevýrazné Žluté) for Item Names/Headers ---
    public String getName(String relativePath) { return get(ROOT + relativePath, "§e"); }
    /**
     * Same substitution as getText, applied to the yellow-default name lookup; unlike format, it
     * adds no §f highlighting.
     */
    public String getName(String relativePath, Object... args) {
        var val = getName(relativePath);
        for(int i=0; i<args.length; i++) val = val.replace("{" + i + "}", String.valueOf(args[i]));
        return val;
    }

    /**
     * The caller picks the default color handed to TextFormatter; arguments go in as plain
     * String.valueOf text.
     */
    public String getColored(String relativePath, String colorPrefix, Object... args) {
        var val = get(ROOT + relativePath, colorPrefix);
        for(int i=0; i<args.length; i++) val = val.replace("{" + i + "}", String.valueOf(args[i]));
        return val;
    }

    // --- Sub-Objects ---
    public Values values() { return this.values; }
    public Nav nav() { return this.nav; }
    public Actions actions() { return this.actions; }
    public Controls controls() { return this.controls; }
    public Scroll scroll() { return this.scroll; }
    public Pagination pagination() { return this.pagination; }
    public Rotation rotation() { return this.rotation; }
    public Tabs tabs() { return this.tabs; }

    public Anchor anchor() { return this.anchor; }
    public Ignore ignore() { return this.ignore; }
    public Editors editors() { return this.editors; }

    /**
     * Each sub-object is created once per CommonGuiConfig and never replaced. As inner-class
     * instances they read the outer config at call time, so updateSource does not need to recreate
     * them.
     */
    private final Values values = new Values();
    private final Nav nav = new Nav();
    private final Actions actions = new Actions();
    private final Controls controls = new Controls();
    private final Scroll scroll = new Scroll();
    private final Pagination pagination = new Pagination();
    private final Rotation rotation = new Rotation();
    private final Tabs tabs = new Tabs();
    private final Anchor anchor = new Anchor();
    private final Ignore ignore = new Ignore();
    private final Editors editors = new Editors();

    // --- Editor Names ---
    public class Editors {
        /**
         * Editor labels reuse getName, so they take the yellow default, and no placeholders are
         * filled here.
         */
        public String getPattern() {
            return getName("editors.pattern");
        }

        public String getMask() { return getName("editors.mask"); }
        public String getSourceMask() { return getName("editors.source-mask"); }
    }

    // --- Sub-Objects ---

    public class Values {
        private final String BASE = ROOT + "values.";

        public String getOn() { return get(BASE + "on", "§a"); }
        public String getOff() { return get(BASE + "off", "§c"); }
        /**
         * Passes an empty default color, unlike the colored on and off values.
         */
        public String getNone() { return get(BASE + "none", ""); }
    }

    public class Nav {
        private final String BASE = ROOT + "nav.";

        public String getBufferName() { return get(BASE + "buffer.name", "§a"); }
        public List<String> getBufferLore() { return getList(BASE + "buffer.lore", "§7"); }
        public String getBufferActiveName() { return get(BASE + "buffer.name-active", "§a"); }
        public List<String> getBufferActiveLore() { return getList(BASE + "buffer.lore-active", "§7"); }
        public String getCommandsName() { return get(BASE + "commands.name", "§d"); }
        public List<String> getCommandsLore() { return getList(BASE + "commands.lore", "§7"); }
        public String getCommandsLoreCurrent() { return get(BASE + "commands.lore-current", "§7"); }
        public String getCenterListName() { return get(BASE + "center.list-name", "§b"); }
        public List<String> getCenterListLore() { return getList(BASE + "center.list-lore", "§7"); }
        /**
         * Inserts brushName as is, without the §f highlight and color restore that format adds.
         */
        public String getCenterSettingsName(String brushName) {
            return get(BASE + "center.settings-name", "§e").replace("{0}", brushName);
        }
        public List<String> getCenterSettingsLore() { return getList(BASE + "center.settings-lore", "§7"); }
    }

    public class Actions {
        private final String BASE = ROOT + "actions.";

        public String getBack() { return get(BASE + "back", "§b"); }
        public String getClose() { return get(BASE + "close", "§c"); }
        public String getNext() { return get(BASE + "next", "§b"); }
        public String getSave() { return get(BASE + "save", "§a"); }
        public String getCancel() { return get(BASE + "cancel", "§c"); }
    }

    public class Controls {
        private final String BASE = ROOT + "controls.";

        /**
         * pos fills {0} and neg fills {1}; each is highlighted in §f and followed by §7 again.
         */
        public String getLkmPkm(String pos, String neg) {
            return format(BASE + "lkm-pkm", "§7", pos, neg);
        }

        // --- Granular Actions with Default Keys ---
        public String getToggleSkm() { return get(BASE + "toggle-skm", "§7"); }
        public String getEditSkm() { return get(BASE + "edit-skm", "§7"); }
        public String getApplyLKM() { return get(BASE + "apply-lkm", "§7"); }
        public String getDeletePKM() { return get(BASE + "delete-pkm", "§7"); }
        public String getDeselectAny() { return get(BASE + "deselect-any", "§7"); }
        public String getMultiShiftLKM() { return get(BASE + "multi-shift-lkm", "§7"); }
        public String getCopyGlobalShiftPKM() { return get(BASE + "copy-global-shift-pkm", "§7"); }
        public String getUnpackSKM() { return get(BASE + "unpack-skm", "§7"); }
        public String getAddFavSKM() { return get(BASE + "add-fav-skm", "§7"); }
    }

    public class Scroll {
        private final String BASE = ROOT + "scroll.";

        public String getBufferSlot() { return get(BASE + "buffer-slot", ""); }
        public String getRotation() { return get(BASE + "rotation", ""); }
        public String getScaleAxis() { return get(BASE + "scale-axis", ""); }
        public String getScale() { return get(BASE + "scale", ""); }
        public String getRadius() { return get(BASE + "radius", ""); }
    }

    public class Pagination {
        private final String BASE = ROOT + "pagination.";

        /**
         * The page number is turned into text and highlighted; if the resolved text is "Page {0}"
         * and pageNum is 3, the result is "Page §f3§b".
         */
        public String getPrev(int pageNum) { return format(BASE + "prev", "§b", String.valueOf(pageNum)); }
        public String getPrevLore() { return get(BASE + "prev-lore", "§7"); }
        public String getNext(int pageNum) { return format(BASE + "next", "§b", String.valueOf(pageNum)); }
        public String getNextLore() { return get(BASE + "next-lore", "§7"); }
    }


    /**
     * Wraps both arguments in §f…§7 directly rather than through format, so the color after each
     * value is fixed at §7; axis "X" and val "2" turn "{0}: {1}" into "§fX§7: §f2§7".
     */
    public class ScaleAxis {
        private final String BASE = ROOT + "scale-axis.";
        public String getName(String axis, String val) {
            return get(BASE + "name", "§7").replace("{0}", "§f" + axis + "§7").replace("{1}", "§f" + val + "§7");
        }
    }

    public class Rotation {
        private final String BASE = ROOT + "rotation.";
        /**
         * Same fixed §f…§7 wrapping as ScaleAxis.getName, applied to a direction and a value.
         */
        public String getName(String dir, String val) {
            return get(BASE + "name", "§7").replace("{0}", "§f" + dir + "§7").replace("{1}", "§f" + val + "§7");
        }
        public String getUp() { return get(BASE + "up", "§e"); }
        public String getLeft() { return get(BASE + "left", "§e"); }
        public String getRight() { return get(BASE + "right", "§e"); }
    }

    public class Tabs {
        private final String BASE = ROOT + "tabs.";
        /**
         * The default holds a color code and a bold code together, passed as one default color.
         */
        public String getTitleSettings() { return get(BASE + "title-settings", "§5§l"); }
    }

    public class Anchor {
        private final String BASE = ROOT + "anchor.";
        public String getName(String mode) { return format(BASE + "name", "§e", mode); }
        public String getLoreOffset(String offset) { return format(BASE + "lore-offset", "§7", offset); }
        public String getNone() { return get(BASE + "none", ""); }
    }

    /**
     * Each getter inserts one value into its key's {0} through format, with §7 as the prefix and
     * restore color.
     */
    public class Params {
        private final String BASE = ROOT + "params.";
        public String getMask(String val) { return format(BASE + "mask", "§7", val); }
        public String getRange(String val) { return format(BASE + "range", "§7", val); }
        public String getPattern(String val) { return format(BASE + "pattern", "§7", val); }
    }


    // --- Helpers ---
    private String get(String path, String defaultColor) {
        // getString returns null when the path is absent, which triggers the marker below.
        String val = config.getString(path);
        // The marker skips TextFormatter and defaultColor and shows §c plus the full path, for
        // example "§cMissing: gui.common.actions.back", so a missing key stays visible in the GUI.
        if (val == null) {
            val = "Missing: " + path;
            return "§c" + val;
        }
        return TextFormatter.process(val, defaultColor);
    }

    /**
     * Each line is formatted on its own with the same default color; a path with no list yields an
     * empty list rather than a missing-key marker.
     */
    private List<String> getList(String path, String defaultColor) {
        return config.getStringList(path).stream()
                .map(s -> TextFormatter.process(s, defaultColor))
                .collect(Collectors.toList());
    }

    /**
     * prefix serves both as the lookup's default color and as the color restored after each
     * argument. A Missing marker holds no placeholders, so the loop leaves it unchanged.
     */
    private String format(String path, String prefix, String... args) {
        String val = get(path, prefix);
        // Sekundární barva §f zvýrazňuje dosazená data, poté se vrací barva prefixu
        for(int i=0; i<args.length; i++) val = val.replace("{" + i + "}", "§f" + args[i] + prefix);
        return val;
    }

    public class Ignore {
        private final String BASE = ROOT + "ignore.";

        public String getName() {
            return get(BASE + "name", "§e");
        }

        public String getListHeader() {
            return get(BASE + "list-header", "§7");
        }

        /**
         * Here §a is both the default and the color restored after the item, so text after the
         * inserted item stays green.
         */
        public String getItem(String item) {
            return format(BASE + "item", "§a", item);
        }

        public String getMore(String count) {
            return format(BASE + "more", "§7", count);
        }

        public String getEmpty() {
            return get(BASE + "empty", "§7");
        }

        public String getAddHint() {
            return get(BASE + "add-hint", "§7");
        }

        public String getClearHint() {
            return get(BASE + "clear-hint", "§7");
        }

        /**
         * Here {0} and {1} are color slots, not data: {0} becomes §a and {1} resets to §7, so the
         * stored text decides where the highlight starts and ends.
         */
        public String getModeWhite() {
            return get(BASE + "mode-white", "§7").replace("{0}", "§a").replace("{1}", "§7");
        }

        /**
         * Same color slots as getModeWhite, with §c as the highlight.
         */
        public String getModeBlack() {
            return get(BASE + "mode-black", "§7").replace("{0}", "§c").replace("{1}", "§7");
        }

        public String getToggleHint() {
            // {0} only inserts §e, the same code as the default color.
            return get(BASE + "toggle-hint", "§e").replace("{0}", "§e");
        }
    }

    @Override
    public void updateSource(FileConfiguration newSource) {
        this.config = newSource;
    }
}
