/*
 * Applies default colors and separator styling to config strings, then converts & color codes.
 */
package com.bridevan.orion.framework.gui.configurationlegacy;

import org.bukkit.ChatColor;

/**
 * Moteur de style automatique.
 * Détecte les séparateurs (Tiret, Deux-points) et applique la coloration standard.
 */
public class TextFormatter {

    public static String process(String text, String defaultColorPrefix) {
        if (text == null) return "§cMissing";

        // Separators are tried in array order and only the first one found is styled; every
        // occurrence of it is recolored to LORE_VAL, while an empty or null prefix falls back to
        // LORE_TEXT.
        for (String sep : Palette.SEPARATORS) {
            if (text.contains(sep)) {
                String styledSeparator = Palette.LORE_VAL + sep + Palette.LORE_VAL;
                String basePrefix = (defaultColorPrefix != null && !defaultColorPrefix.isEmpty()) ? defaultColorPrefix : Palette.LORE_TEXT;

                text = basePrefix + text.replace(sep, styledSeparator);
                return colorize(text);
            }
        }

        return colorize(defaultColorPrefix + text);
    }
    public static String colorize(String text) { return ChatColor.translateAlternateColorCodes('&', text); }
}
