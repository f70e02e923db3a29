/*
 * Turns brush types and WorldEdit patterns into short display strings. formatPattern tries a
 * direct block name first. It then expands a RandomPattern by reading its private weights map
 * through reflection and formatting each entry recursively. Otherwise it falls back to the
 * pattern's toString. Names lose every "minecraft:" prefix, and brush names get one leading
 * capital.
 */
package com.bridevan.orion.brush.fawe.util;

import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.function.pattern.RandomPattern;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

public final class BrushFormatter {

    /**
     * Throws so that even reflective construction fails; every member is static.
     */
    private BrushFormatter() {
        throw new UnsupportedOperationException("Utility class");
    }

    public static String cleanPatternName(String name) {
        if (name == null)
            return null;
        // String.replace swaps every occurrence, so "minecraft:stone,minecraft:dirt" becomes
        // "stone,dirt", not just a leading prefix.
        return name.replace("minecraft:", "");
    }

    public static String capitalize(String str) {
        if (str == null || str.isEmpty())
            return str;
        // Lowercases everything after the first character, so "SPHERE" and "sPhErE" both give
        // "Sphere".
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    public static String resolveHeaderBrushName(OrionBrushType brushType, String rawBrushName, String[] commandArgs) {
        // A null type, or a constant named "unknown" in any case, shows the first command argument
        // instead: args {"cyl", "5"} give "Cyl", and with no args the header reads "Unknown".
        if (brushType == null || brushType.name().equalsIgnoreCase("unknown")) {
            if (commandArgs != null && commandArgs.length > 0) {
                return capitalize(commandArgs[0]);
            }
            return "Unknown";
        }
        return capitalize(rawBrushName);
    }

    public static String formatPattern(Pattern pattern) {
        if (pattern == null)
            return null;

        String blockFormatted = tryFormatBlockPattern(pattern);
        if (blockFormatted != null)
            return blockFormatted;

        if (pattern instanceof RandomPattern) {
            String randomFormatted = formatRandomPattern((RandomPattern) pattern);
            if (randomFormatted != null)
                return randomFormatted;
        }

        return formatFallbackPattern(pattern);
    }

    private static String tryFormatBlockPattern(Pattern pattern) {
        if (pattern instanceof BlockState) {
            return cleanPatternName(((BlockState) pattern).getBlockType().getId());
        }
        if (pattern instanceof BaseBlock) {
            return cleanPatternName(((BaseBlock) pattern).getBlockType().getId());
        }
        return null;
    }

    private static String formatRandomPattern(RandomPattern pattern) {
        Map<Pattern, Double> weights = extractRandomPatternWeights(pattern);
        if (weights != null && !weights.isEmpty()) {
            // Weights are dropped and entries are joined with commas; a nested random pattern goes
            // back through formatPattern and is flattened into the same list.
            return weights.keySet().stream()
                    .map(BrushFormatter::formatPattern)
                    .collect(Collectors.joining(","));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Pattern, Double> extractRandomPatternWeights(RandomPattern pattern) {
        try {
            // Any failure reading the field, such as it being absent, yields null, and
            // formatPattern then moves on to the toString fallback.
            Field weightsField = RandomPattern.class.getDeclaredField("weights");
            weightsField.setAccessible(true);
            return (Map<Pattern, Double>) weightsField.get(pattern);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String formatFallbackPattern(Pattern pattern) {
        String raw = pattern.toString();
        if (raw.startsWith("minecraft:")) {
            return cleanPatternName(raw);
        } else if (raw.contains("@")) {
            // A string containing "@", as the default Object.toString form does, is not readable,
            // so a fixed label is shown instead.
            return "Complex";
        } else {
            return raw;
        }
    }
}
