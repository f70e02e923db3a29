/*
 * Prepares formula strings for WorldEdit's expression engine and reads values back after
 * evaluation. injectRandomSeeds replaces the first argument of noise calls with a fresh random
 * seed. prepare strips the -r and -h flags, returning the expression and a hollow flag in a
 * ParsingResult. getVariableSafe reads a variable from an evaluated Expression and falls back to
 * 0.0.
 */
package com.bridevan.orion.math;

import com.sk89q.worldedit.internal.expression.Expression;
import com.sk89q.worldedit.internal.expression.LocalSlot;
import com.sk89q.worldedit.internal.expression.SlotTable;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaUtils {

    /**
     * Captures the function name and everything up to the first comma as the first argument. For
     * "Perlin( 42, x, y)", group 1 is "Perlin" and group 2 is "42 ".
     */
    private static final Pattern NOISE_COMPLEX_PATTERN = Pattern.compile("(perlin|voronoi|ridgedMulti)\\s*\\(\\s*([^,]+),", Pattern.CASE_INSENSITIVE);

    public static String injectRandomSeeds(String formula) {
        Matcher matcher = NOISE_COMPLEX_PATTERN.matcher(formula);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String funcName = matcher.group(1);
            String firstArg = matcher.group(2);
            String fullMatch = matcher.group(0);
            // A first argument that mentions gmegabuf, in any letter case, is copied back
            // unchanged, so that call keeps its seed.
            if (firstArg.toLowerCase().contains("gmegabuf")) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(fullMatch));
                continue;
            }
            // Every matched call gets its own seed in [0, 100000), so two perlin calls in one
            // formula get different seeds.
            int newSeed = ThreadLocalRandom.current().nextInt(100000);
            // The match ends at the first comma, so the text after it (the remaining arguments)
            // passes through appendTail or the next appendReplacement untouched. The replacement
            // holds only letters, digits, "(" and ",", so it needs no quoting.
            String replacement = funcName + "(" + newSeed + ",";
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static ParsingResult prepare(String formula) {
        String processed = formula.trim();
        boolean hollow = false;
        boolean normalized = true;

        // Normalisation is on by default, and any occurrence of -r turns it off. Every occurrence
        // of a flag is removed: "x*x+y*y<1 -h" yields hollow = true and "x=x/r y=y/r z=z/r
        // x*x+y*y<1".
        if (processed.contains("-r")) {
            normalized = false;
            processed = processed.replace("-r", "").trim();
        }
        if (processed.contains("-h")) {
            hollow = true;
            processed = processed.replace("-h", "").trim();
        }

        StringBuilder finalExpr = new StringBuilder();
        if (normalized) {
            // Divides the coordinates by r before the user's formula runs, so the formula can be
            // written for a unit-sized shape. r must therefore be bound when the expression is
            // compiled and run.
            finalExpr.append("x=x/r y=y/r z=z/r ");
        }
        finalExpr.append(processed);
        return new ParsingResult(finalExpr.toString(), hollow);
    }

    /**
     * Returns 0.0 when there is no slot table, when the variable is absent, or when any exception
     * is thrown. A result of 0.0 therefore cannot tell a missing variable from a real zero.
     */
    public static double getVariableSafe(Expression expr, String name) {
        try {
            SlotTable slots = expr.getSlots();
            if (slots == null) return 0.0;
            Optional<? extends LocalSlot> slotOpt = slots.getVariable(name);
            if (slotOpt.isPresent()) {
                LocalSlot slot = slotOpt.get();
                return slot.value();
            }
        } catch (Exception ignored) {}
        return 0.0;
    }

    public static class ParsingResult {
        public final String expression;
        public final boolean isHollow;

        public ParsingResult(String expression, boolean isHollow) {
            this.expression = expression;
            this.isHollow = isHollow;
        }
    }
}
