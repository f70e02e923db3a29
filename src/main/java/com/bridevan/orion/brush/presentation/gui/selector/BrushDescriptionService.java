/*
 * Builds the lore lines that describe a brush's settings in the selector menu. getParameters first
 * adds common lines (pattern, radius, mask, range), each only when the state implements the
 * matching capability interface. It then adds at most one type-specific line group: a formula, the
 * active construct group, or an anchor line. Formulas are shown either as a short preview or split
 * into fixed-width lines, and both paths pass through colorizeFormula, which inserts Minecraft
 * section-sign color codes around known function names and parentheses. Every line starts with two
 * spaces and uses the formatTech key/value layout unless noted.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Anchorable;
import com.bridevan.orion.brush.data.capabilities.Constructable;
import com.bridevan.orion.brush.data.capabilities.Groupable;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.presentation.Formulaable;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.bridevan.orion.framework.gui.configurationlegacy.BrushListGuiConfig;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class BrushDescriptionService {

    /**
     * Width of each line when a formula is shown expanded; a 95-character formula becomes lines of
     * 40, 40 and 15 characters.
     */
    private static final int FORMULA_CHUNK_SIZE = 40;
    /**
     * Shown when the state's range is zero or negative.
     */
    private static final double DEFAULT_RANGE_DISTANCE = 200.0;
    /**
     * Collapsed formulas longer than this are cut to this many characters and get "..." appended.
     */
    private static final int FORMULA_PREVIEW_LIMIT = 25;

    /**
     * Word boundaries and case-insensitive matching; $1 in the replacement keeps the formula's own
     * casing, so "Perlin" stays "Perlin".
     */
    private static final Pattern PATTERN_GENERATORS = Pattern.compile("\\b(perlin|voronoi|ridgedMulti)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_MATH = Pattern.compile("\\b(rotate|gmegabuf|sin|cos|tan|abs|max|min|sqrt|pow|floor|ceil|round)\\b", Pattern.CASE_INSENSITIVE);

    private final BrushListGuiConfig brushListGuiConfig;

    @Inject
    public BrushDescriptionService(BrushListGuiConfig brushListGuiConfig) {
        this.brushListGuiConfig = brushListGuiConfig;
    }

    /**
     * The player argument is not read by any method here, so callers may pass null.
     */
    public List<String> getParameters(BrushState state, Player player, boolean formulaExpanded) {
        List<String> lore = new ArrayList<>();
        appendCommonParameters(lore, state);
        appendSpecificParameters(lore, state, formulaExpanded);
        return lore;
    }

    private void appendCommonParameters(List<String> lore, BrushState state) {
        appendPatternParameter(lore, state);
        appendSizeParameter(lore, state);
        appendMaskParameter(lore, state);
        appendRangeParameter(lore, state);
    }

    private void appendPatternParameter(List<String> lore, BrushState state) {
        if (!(state instanceof Patternable patternable)) return;

        String patternVal = patternable.getPattern();
        // A null or empty pattern is shown as "stone" instead of going through the formatter.
        if (patternVal == null || patternVal.isEmpty()) {
            patternVal = "stone";
        } else {
            patternVal = BrushFormatter.cleanPatternName(patternVal);
        }
        lore.add(formatTech("Pattern", patternVal));
    }

    private void appendSizeParameter(List<String> lore, BrushState state) {
        if (!(state instanceof Sizeable sizeable)) return;
        // formatDouble drops a zero fraction, so a size of 5.0 shows as "Radius: 5" and 2.5 as
        // "Radius: 2.5".
        lore.add(formatTech("Radius", formatDouble(sizeable.getSize())));
    }

    private void appendMaskParameter(List<String> lore, BrushState state) {
        if (!(state instanceof Maskable maskable)) return;

        String maskVal = (maskable.getMask() == null || maskable.getMask().isEmpty()) ? "none" : maskable.getMask();
        lore.add(formatTech("Mask", maskVal));
    }

    private void appendRangeParameter(List<String> lore, BrushState state) {
        if (!(state instanceof Rangeable rangeable)) return;

        // The value is truncated by the int cast, so a range of 150.9 shows as 150, and 0 or -3
        // shows as 200.
        double rangeDistance = rangeable.getRange() > 0 ? rangeable.getRange() : DEFAULT_RANGE_DISTANCE;
        lore.add(formatTech("Range", (int) rangeDistance));
    }

    /**
     * The three branches are exclusive and checked in order: a formula state never shows a group
     * or anchor line, and the group line needs both construct mode on and the Groupable interface.
     */
    private void appendSpecificParameters(List<String> lore, BrushState state, boolean formulaExpanded) {
        if (state instanceof Formulaable formulaable) {
            addFormula(lore, formulaable.getFormula(), formulaExpanded);
            return;
        }

        if (state instanceof Constructable constructable && constructable.isConstructMode()
                && state instanceof Groupable groupable) {
            String group = groupable.getActiveGroup() != null ? groupable.getActiveGroup() : "None";
            lore.add("  §8Group: §b" + group);
            return;
        }

        if (state instanceof Anchorable anchorable && anchorable.getAnchorMode() != null) {
            lore.add("  " + brushListGuiConfig.items().getLoreAnchor(anchorable.getAnchorMode()));
        }
    }

    private void addFormula(List<String> lore, String formula, boolean formulaExpanded) {
        // A null formula adds nothing, not even the "Formula:" header.
        if (formula == null) return;

        if (formulaExpanded) {
            addExpandedFormula(lore, formula);
        } else {
            addPreviewFormula(lore, formula);
        }
    }

    private void addExpandedFormula(List<String> lore, String formula) {
        lore.add("  §8Formula:");
        // Split long formulas into fixed-width lore lines
        for (int i = 0; i < formula.length(); i += FORMULA_CHUNK_SIZE) {
            String part = formula.substring(i, Math.min(formula.length(), i + FORMULA_CHUNK_SIZE));
            lore.add("    " + colorizeFormula(part));
        }
    }

    private void addPreviewFormula(List<String> lore, String formula) {
        // A formula of exactly 25 characters is shown unchanged; one of 30 becomes its first 25
        // characters plus "...".
        String preview = (formula.length() > FORMULA_PREVIEW_LIMIT) ? formula.substring(0, FORMULA_PREVIEW_LIMIT) + "..." : formula;
        lore.add(formatTech("Formula", colorizeFormula(preview)));
    }

    /**
     * Starts the text in gray, recolors generator names and then math function names, resetting to
     * gray after each match, and finally wraps every parenthesis in dark gray. Parentheses are
     * handled last as plain string replacement, so they are colored no matter where they occur.
     */
    public String colorizeFormula(String formula) {
        String res = "§7" + formula;
        res = PATTERN_GENERATORS.matcher(res).replaceAll("§b$1§7");
        res = PATTERN_MATH.matcher(res).replaceAll("§f$1§7");
        return res.replace("(", "§8(§7").replace(")", "§8)§7");
    }

    private String formatTech(String key, Object value) {
        return "  §8" + key + ": §7" + value;
    }

    private String formatDouble(double val) {
        // Comparing with the long cast detects whole numbers, printing them without a ".0" suffix.
        if (val == (long) val) return String.format("%d", (long) val);
        return String.format("%s", val);
    }
}
