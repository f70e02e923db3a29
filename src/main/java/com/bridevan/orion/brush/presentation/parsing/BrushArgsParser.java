/*
 * Turns brush-definition tokens into a BrushParseFlags record. parse walks the array from
 * startIndex. It sends "-i" and "-ar" to handlers that also consume the token after them, treats
 * any other dash token as a cluster of one-letter flags, and skips tokens without a dash. Every
 * handler writes into one BrushParseState and returns the index of the last token it used, so the
 * loop's increment lands on the next unread token. Bad input ends parsing with
 * IllegalArgumentException.
 */
package com.bridevan.orion.brush.presentation.parsing;

import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class BrushArgsParser {


    private final MessageManager messageManager;

    public static final List<String> AVAILABLE_FLAGS = List.of("-a", "-v", "-w", "-r", "-z", "-ar", "-i");

    @Inject
    public BrushArgsParser(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * A null array or a startIndex past the end returns the default flags at once; air copy,
     * smear, local smear and scale fields are never set by this parser and keep their defaults
     * either way.
     */
    public BrushParseFlags parse(String[] args, int startIndex) throws IllegalArgumentException {
        if (args == null || startIndex >= args.length) {
            return buildDefaultFlags();
        }

        BrushParseState state = new BrushParseState();
        
        for (int i = startIndex; i < args.length; i++) {
            String arg = args[i];

            // "-i" and "-ar" are matched ignoring case, but cluster letters are case-sensitive, so
            // "-I" is accepted while "-A" throws.
            if (arg.equalsIgnoreCase("-i")) {
                i = processIgnoreFlag(args, i, state);
            } else if (arg.equalsIgnoreCase("-ar")) {
                i = processRollFlag(args, i, state);
            } else if (arg.startsWith("-")) {
                i = processCombinedFlags(args, i, arg, state);
            }
        }

        return state.toBrushFlags();
    }

    private int processIgnoreFlag(String[] args, int currentIndex, BrushParseState state) {
        if (currentIndex + 1 >= args.length) {
            throw new IllegalArgumentException("Flag -i requires a block list (e.g., -i stone,dirt or -i !stone,dirt)");
        }

        String maskArg = args[currentIndex + 1];
        IgnoreMaskData maskData = parseIgnoreMask(maskArg);
        
        state.rawIgnoreMaterials = maskData.materials();
        state.ignoreWhitelist = maskData.isWhitelist();

        return currentIndex + 1;
    }

    private int processRollFlag(String[] args, int currentIndex, BrushParseState state) {
        if (currentIndex + 1 >= args.length) {
            throw new IllegalArgumentException(messageManager.get("utils.flag-ar-arg"));
        }

        String rollArg = args[currentIndex + 1];
        // The value token is taken even if it starts with a dash, so "-ar -45" gives a roll of
        // -45.
        state.rollDeg = parseRollDegree(rollArg);
        
        return currentIndex + 1;
    }

    private int processCombinedFlags(String[] args, int currentIndex, String arg, BrushParseState state) {
        String flags = arg.substring(1);
        if (flags.isEmpty()) {
            return currentIndex;
        }

        // Later rotation letters overwrite earlier ones, so "-av" ends in VIEW mode; any letter
        // outside a, w, v, r and z aborts with the localized unknown-flag message.
        for (char c : flags.toCharArray()) {
            switch (c) {
                case 'a' -> state.rotationMode = BrushRotationMode.ANGLE;
                case 'w' -> state.rotationMode = BrushRotationMode.SIXTEEN;
                case 'v' -> state.rotationMode = BrushRotationMode.VIEW;
                case 'r' -> state.rotationMode = BrushRotationMode.RANDOM;
                case 'z' -> state.zOnlyAir = true;
                default -> throw new IllegalArgumentException(
                        messageManager.get("utils.unknown-flag").replace("{0}", String.valueOf(c)));
            }
        }

        // The mode is read from the shared state, not from this token, so once ANGLE is set a
        // later cluster also takes a following digit token: "-a -z 3" sets smoothIterations to 3
        // while handling "-z".
        if (state.rotationMode == BrushRotationMode.ANGLE && currentIndex + 1 < args.length) {
            String nextArg = args[currentIndex + 1];
            if (nextArg.matches("^\\d+$")) {
                state.smoothIterations = parseImplicitSmoothIteration(nextArg);
                return currentIndex + 1;
            }
        }

        return currentIndex;
    }

    /**
     * A leading "!" sets isWhitelist: "!stone,dirt" gives [STONE, DIRT] with isWhitelist true,
     * "stone" gives [STONE] with it false, and a lone "!" throws.
     */
    private IgnoreMaskData parseIgnoreMask(String maskArg) {
        boolean isWhitelist = maskArg.startsWith("!");
        if (isWhitelist) {
            maskArg = maskArg.substring(1);
        }

        if (maskArg.isEmpty()) {
            throw new IllegalArgumentException("Block list cannot be empty after !");
        }

        List<String> materials = new ArrayList<>();
        for (String name : maskArg.split(",")) {
            materials.add(name.toUpperCase());
        }

        return new IgnoreMaskData(materials, isWhitelist);
    }

    private int parseRollDegree(String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(messageManager.get("utils.flag-ar-error"));
        }
    }

    /**
     * The digit-only check rules out signs and letters, so the catch fires only when the number
     * overflows int, such as "99999999999", which yields 0.
     */
    private int parseImplicitSmoothIteration(String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private BrushParseFlags buildDefaultFlags() {
        return new BrushParseFlags(
                BrushRotationMode.OFF, false, null,
                false, null, false, null, null, null,
                0, false, null, 0
        );
    }

    private record IgnoreMaskData(List<String> materials, boolean isWhitelist) {}

    /**
     * Mutable accumulator for one parse call; its starting values match buildDefaultFlags, so a
     * range with no recognised flags yields the same record as the early return.
     */
    private static class BrushParseState {
        BrushRotationMode rotationMode = BrushRotationMode.OFF;
        boolean zOnlyAir = false;
        Integer rollDeg = null;
        int smoothIterations = 0;
        List<String> rawIgnoreMaterials = null;
        boolean ignoreWhitelist = false;

        BrushParseFlags toBrushFlags() {
            return new BrushParseFlags(
                    rotationMode, zOnlyAir, rollDeg,
                    false, rawIgnoreMaterials, ignoreWhitelist, null, null, null,
                    smoothIterations, false, null, 0
            );
        }
    }
}
