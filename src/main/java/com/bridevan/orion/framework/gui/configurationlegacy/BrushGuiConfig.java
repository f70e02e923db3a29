package com.bridevan.orion.framework.gui.configurationlegacy;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Надписи меню кисти из раздела {@code gui.brush-gui.} конфигурации.
 */
public class BrushGuiConfig implements ReloadableConfig {

    private final String ROOT = "gui.brush-gui.";

    private FileConfiguration config;

    public BrushGuiConfig(FileConfiguration fullConfig) {
        this.config = fullConfig;
    }

    public String getFallbackTitle() {
        return get("gui.brush-gui.fallback-title", "§9");
    }

    public String getSuffixHand() {
        // The leading space lets the suffix be appended directly to other text.
        return " " + get("gui.brush-gui.suffix-hand", "§e");
    }

    public String getSuffixBuffer(String index) {
        return " " + format("gui.brush-gui.suffix-buffer", "§e", index);
    }

    // Берёт строку по полному пути; при её отсутствии возвращает пометку о пропуске
    private String get(String path, String colorId) {
        String val = config.getString(path);
        // Never returns null. A missing key yields a red marker with the full path, e.g.
        // "§cMissing: gui.brush-gui.suffix-hand".
        return (val != null) ? TextFormatter.process(val, colorId) : "§cMissing: " + path;
    }

    // Подставляет значение вместо {0} белым цветом и возвращает исходный цвет после него
    private String format(String path, String colorId, String placeholderVal) {
        // Example: colorId "§e" and value "2" turn "{0}" into "§f2§e", so the text after the value
        // is yellow again. Every "{0}" is replaced.
        return get(path, colorId).replace("{0}", "§f" + placeholderVal + colorId);
    }

    @Override
    public void updateSource(FileConfiguration newSource) {this.config = newSource;}

}
