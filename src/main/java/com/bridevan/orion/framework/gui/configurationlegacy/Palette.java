package com.bridevan.orion.framework.gui.configurationlegacy;

/**
 * Raw '§' colour codes that get prepended to text; the last code before a character decides how it
 * renders.
 */
public final class Palette {
    // --- TITRES ---
    public static final String TITLE = "§9";
    /**
     * -- Cyan gras (Critique / Action Majeure)
     */
    public static final String HEADER_AQUA = "§b§l";
    /**
     * -- Violet gras (Procédural / Magie)
     */
    public static final String HEADER_PURPLE = "§5§l";
    /**
     * -- Rose/Magenta gras (Avancé)
     */
    public static final String HEADER_PINK = "§d§l";

    // --- BOUTONS & NAVIGATION ---
    /**
     * -- Vert (Action / Appliquer / Suivant)
     */
    public static final String BTN_ACT = "§a";
    /**
     * -- Jaune (Réglage / Sous-Menu / Édition)
     */
    public static final String BTN_SET = "§e";
    /**
     * -- Rose (Action Rapide / Macro)
     */
    public static final String BTN_MACRO = "§d";
    /**
     * -- Cyan (Navigation / Précédent / Catégorie)
     */
    public static final String BTN_NAV = "§b";
    /**
     * -- Rouge (Fermer / Reset / Supprimer)
     */
    public static final String BTN_CLOSE = "§c";

    // --- ÉTATS & VALEURS ---
    /**
     * -- Vert (Activé/Succès)
     */
    public static final String VAL_ON = "§a";
    /**
     * -- Rouge (Désactivé/Erreur/Missing)
     */
    public static final String VAL_OFF = "§c";
    /**
     * -- Or (Valeur importante/Scale)
     */
    public static final String VAL_HIGH = "§6";

    // --- TEXTES ---
    /**
     * -- Gris clair (Texte standard)
     */
    public static final String LORE_TEXT = "§7";
    /**
     * -- Blanc (Valeurs dynamiques injectées {0})
     */
    public static final String LORE_VAL = "§f";
    /**
     * -- Gris foncé (Métadonnées, Hints techniques)
     */
    public static final String LORE_META = "§8";

    // --- ALIAS ---
    public static final String ERROR = VAL_OFF;

    // --- STYLE ENGINE ---
    public static final String STYLE_KEY = LORE_TEXT;
    /**
     * Separator and value share LORE_VAL, so everything from the separator onward renders white.
     * TextFormatter itself uses LORE_VAL directly.
     */
    public static final String STYLE_SEPARATOR = LORE_VAL;
    public static final String STYLE_VALUE = LORE_VAL;

    /**
     * TextFormatter checks these in this order and styles only the first one found. " - " wins
     * over ": " when a line has both.
     */
    public static final String[] SEPARATORS = {" - ", " — ", ": "};

    /**
     * Holds constants only and is never instantiated.
     */
    private Palette() {}
}
