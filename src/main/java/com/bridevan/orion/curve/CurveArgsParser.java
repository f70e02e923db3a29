/*
 * Turns the raw arguments of the liana command into LianaCommandArgs. An optional leading pattern
 * is split into up to three block patterns (base, stem, tip). The numbers after it are read by
 * position; each falls back to a default when absent and is rejected when malformed.
 */
package com.bridevan.orion.curve;

import com.bridevan.orion.curve.data.LianaCommandArgs;
import com.bridevan.orion.mapping.block.BlockVariantMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.List;

/**
 * Parses command arguments for curve commands.
 */
@Singleton
public class CurveArgsParser {

    private static final String SLAB_SUFFIX = "_slab";
    private static final String STAIRS_SUFFIX = "_stairs";

    // Bridge defaults
    private static final String BRIDGE_DEFAULT_PATTERN = "spruce_slab,oak_slab";
    private static final double BRIDGE_DEFAULT_SIZE = 14.0;
    private static final double BRIDGE_DEFAULT_SAG = -10.0;

    // Stream defaults
    private static final double STREAM_DEFAULT_WIDTH = 5.0;
    private static final String STREAM_DEFAULT_PATTERN = "gravel";
    private static final int STREAM_DEFAULT_DEPTH = 2;
    private static final double STREAM_DEFAULT_SAG = 0.0;

    // Liana defaults
    private static final String LIANA_DEFAULT_PATTERN = "dark_oak_leaves,sunflower,fern";
    private static final double LIANA_DEFAULT_SAG = 40.0;
    private static final int LIANA_DEFAULT_STEM_LENGTH = 10;
    private static final int LIANA_DEFAULT_LIANA_COUNT = 2;

    // Ribbon defaults
    private static final String RIBBON_DEFAULT_THEME = "red";
    private static final double RIBBON_DEFAULT_SAG = 40.0;

    private final BlockVariantMapper blockVariantMapper;

    @Inject
    public CurveArgsParser(BlockVariantMapper blockVariantMapper) {
        this.blockVariantMapper = blockVariantMapper;
    }

    /**
     * Parses arguments for the liana command.
     * Format: [pattern] [sag] [stemLength] [lianaCount]
     */
    public LianaCommandArgs parseLiana(String[] args, ParserContext context) throws Exception {
        // The first argument counts as a pattern only if it does not parse as a number. For
        // example ["30", "4"] keeps the default pattern with sag 30 and stem length 4, while
        // ["oak_leaves", "30"] shifts the numbers one place right.
        boolean hasCustomPattern = args.length > 0 && !isNumeric(args[0]);
        String patternInput = hasCustomPattern ? args[0] : LIANA_DEFAULT_PATTERN;
        int argOffset = hasCustomPattern ? 1 : 0;

        LianaPatterns patterns = resolveLianaPatterns(patternInput, context);
        double sag = parseDoubleArg(args, argOffset, LIANA_DEFAULT_SAG, "sag");
        // The values are clamped after parsing: a stem length of -3 becomes 0 and a liana count of
        // 0 becomes 1, so generation always gets at least one liana.
        int stemLength = Math.max(0, parseIntArg(args, argOffset + 1, LIANA_DEFAULT_STEM_LENGTH, "stem length"));
        int lianaCount = Math.max(1, parseIntArg(args, argOffset + 2, LIANA_DEFAULT_LIANA_COUNT, "liana count"));

        return new LianaCommandArgs(patterns.base(), patterns.stem(), patterns.tip(), sag, stemLength, lianaCount);
    }

    private LianaPatterns resolveLianaPatterns(String patternInput, ParserContext context) throws Exception {
        List<String> patternParts = blockVariantMapper.splitPatternArg(patternInput);
        Pattern basePattern = CurveCommandUtils.parsePattern(patternParts.get(0), context);
        // With one part the stem reuses the base pattern and the tip stays null. "a,b" gives base
        // a, stem b and no tip, and any parts after the third are ignored.
        Pattern stemPattern = patternParts.size() > 1 ? CurveCommandUtils.parsePattern(patternParts.get(1), context) : basePattern;
        Pattern tipPattern = patternParts.size() > 2 ? CurveCommandUtils.parsePattern(patternParts.get(2), context) : null;
        return new LianaPatterns(basePattern, stemPattern, tipPattern);
    }

    private record LianaPatterns(Pattern base, Pattern stem, Pattern tip) {}

    // ========================================================================
    // Helper Methods
    // ========================================================================

    public boolean isNumeric(String str) {
        try {
            // Any string Double.parseDouble accepts counts, including forms like 1e3, and this
            // decides whether the first liana argument is a pattern.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private double parseDoubleArg(String[] args, int index, double defaultValue, String paramName) {
        // A missing trailing argument yields the default, but one that is present and malformed
        // throws with the parameter name and the raw text.
        if (args.length <= index) return defaultValue;
        try {
            return Double.parseDouble(args[index]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number format for " + paramName + ": " + args[index]);
        }
    }

    private int parseIntArg(String[] args, int index, int defaultValue, String paramName) {
        if (args.length <= index) return defaultValue;
        try {
            // Integer.parseInt rejects decimals, so a stem length of 2.5 fails here even though
            // isNumeric would accept it.
            return Integer.parseInt(args[index]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number format for " + paramName + ": " + args[index]);
        }
    }
}
