package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.pattern.util.WeightedPalette;
import com.fastasyncworldedit.core.extension.factory.parser.RichParser;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

// ───────────────────────── Parser ─────────────────────────

/**
 * Parser for the {@code #flowers} pattern.
 *
 * <h2>Usage in //set</h2>
 * <pre>{@code
 * /set #flowers               // Default size=5, default preset
 * /set #flowers[3]            // Size 3
 * /set #flowers[10]           // Size 10
 * /set #flowers[20]           // Size 20
 * /set #flowers[red]          // Red preset, default size=5
 * /set #flowers[5][red]       // Explicit size + red preset
 * /set #flowers[red,pink]     // Red and pink presets, default size=5
 * /set #flowers[random]       // Random preset, default size=5
 * /set #flowers[5][random]    // Explicit size + random preset
 * }</pre>
 *
 * <p>The pattern does NOT use a mask. The user can use the standard //mask command
 * for additional control if needed.</p>
 */
public class FlowersPatternParser extends RichParser<Pattern> {

    private static final int DEFAULT_SIZE = 5;
    /**
     * Pattern frequency is this constant divided by size, so larger sizes give lower frequencies:
     * size 1 gives 0.35, size 5 gives 0.07 and size 20 gives 0.0175.
     */
    private static final double SCALE_CONSTANT = 0.35;

    private static final List<String> SIZE_SUGGESTIONS = List.of("1", "3", "5", "10", "20");
    private static final List<String> PRESET_SUGGESTIONS = List.of(
            "blue", "blue2", "red", "pink", "orange", "yellow", "green", "white", "white2", "brown", "random");
    /**
     * Numeric presets are accepted here but never suggested. A lone all-digit argument is read as
     * a size, so "3" alone means size 3, while "3,red" or the second slot of [5][3] is checked as
     * a preset.
     */
    private static final List<String> VALID_PRESETS = List.of(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "blue", "blue2", "red", "pink", "orange", "yellow", "green", "white", "white2", "brown", "random");

    public FlowersPatternParser(WorldEdit worldEdit) {
        super(worldEdit, "#flowers");
    }

    protected Stream<String> getSuggestions(String argumentInput, int index, ParserContext context) {
        if (!hasPermission(context)) {
            return Stream.empty();
        }

        // Sizes are never suggested with a comma in the input, because a size can't contain one.
        if (index == 0) {
            // We can have size or preset here - suggest both
            // If input contains a comma, they're typing a preset list
            if (argumentInput.contains(",")) {
                return suggestPresetTokens(argumentInput);
            }

            // Otherwise suggest size numbers and preset options
            return Stream.concat(
                    SIZE_SUGGESTIONS.stream().filter(s -> s.startsWith(argumentInput)),
                    suggestPresetTokens(argumentInput)
            );
        }

        // Second arg in [size][preset] case - suggest presets
        if (index == 1) {
            return suggestPresetTokens(argumentInput);
        }

        return Stream.empty();
    }

    @Override
    public Pattern parseFromInput(String input, ParserContext context) throws InputParseException {
        // Only handle input whose prefix matches exactly (case-insensitive); otherwise defer to the base parser.
        if (!matchesThisPrefix(input)) {
            // Input with another prefix goes back to the base parser unchanged.
            return super.parseFromInput(input, context);
        }

        // Check permission before any parsing
        if (!hasPermission(context)) {
            throw new InputParseException("No permission for #flowers pattern.");
        }

        // If user called plain "#flowers" (no brackets) treat as []
        if (!input.contains("[")) {
            // A bare "#flowers" becomes an empty argument list, which gives the default size and a
            // null preset.
            return parseFromInput(new String[0], context);
        }
        return super.parseFromInput(input, context);
    }

    private boolean matchesThisPrefix(String input) {
        String prefix = getPrefix();
        int bracketIndex = input.indexOf('[');
        // The prefix is everything before the first '['. "#FLOWERS[3]" matches, but "#flowersx"
        // does not.
        String inputPrefix = bracketIndex != -1 ? input.substring(0, bracketIndex) : input;
        return inputPrefix.equalsIgnoreCase(prefix);
    }

    private boolean hasPermission(ParserContext context) {
        // With no actor in the context, the check passes.
        return context.getActor() == null || context.getActor().hasPermission("1b1v.pattern.flowers");
    }

    @Override
    protected Pattern parseFromInput(@Nonnull String[] arguments, ParserContext context) throws InputParseException {
        // The count is checked first, so resolveParameters only ever sees 0, 1 or 2 arguments.
        validateArgumentCount(arguments);

        // Parse arguments
        FlowerParameters params = resolveParameters(arguments);

        // Calculate frequency based on size
        double frequency = calculateFrequency(params.size);

        // Create preset based on input
        return buildPattern(params.presetInput, frequency);
    }

    /**
     * Suggests preset tokens for command input, handling comma-separated lists properly.
     * For example, if input is "red,pi", only suggests presets starting with "pi".
     */
    private Stream<String> suggestPresetTokens(String argumentInput) {
        // The text up to the last comma is kept and put back in front of each suggestion, so
        // completing "red,pi" yields "red,pink".
        int lastComma = argumentInput.lastIndexOf(',');
        if (lastComma >= 0) {
            // Extract the prefix up to and including the last comma
            String prefix = argumentInput.substring(0, lastComma + 1);
            // Extract the token being typed after the last comma
            String current = argumentInput.substring(lastComma + 1).toLowerCase(Locale.ROOT);
            // Suggest only presets matching the current token, and prepend the prefix
            return PRESET_SUGGESTIONS.stream()
                    .filter(s -> s.startsWith(current))
                    .map(s -> prefix + s);
        }
        // No comma yet, just filter by the whole input
        return PRESET_SUGGESTIONS.stream()
                .filter(s -> s.startsWith(argumentInput.toLowerCase(Locale.ROOT)));
    }

    private void validateArgumentCount(String[] arguments) throws InputParseException {
        if (arguments.length > 2) {
            throw new InputParseException("Usage: #flowers[size][preset] or #flowers[preset]");
        }
    }

    private FlowerParameters resolveParameters(String[] arguments) throws InputParseException {
        if (arguments.length == 0) {
            // A null preset is passed on as is to FlowerPreset.fromInputCombined.
            return new FlowerParameters(DEFAULT_SIZE, null);
        }

        if (arguments.length == 1) {
            return parseSingleArgument(arguments[0]);
        }

        return parseTwoArguments(arguments[0], arguments[1]);
    }

    private FlowerParameters parseSingleArgument(String arg) throws InputParseException {
        if (arg.isEmpty()) {
            throw new InputParseException("Expected size (for example, 5) or color (for example, red)");
        }

        // Only unsigned digits count as a size. "-3" goes to preset validation and fails there as
        // an unknown preset.
        if (arg.matches("\\d+")) {
            // It's a number (size)
            return new FlowerParameters(parseSize(arg), null);
        } else {
            // It's a name (preset)
            validatePresets(arg);
            // The raw argument is stored, keeping its original case and spaces. Only the copies
            // checked in validatePresets are trimmed and lowercased.
            return new FlowerParameters(DEFAULT_SIZE, arg);
        }
    }

    private FlowerParameters parseTwoArguments(String sizeArg, String presetArg) throws InputParseException {
        if (sizeArg.isEmpty()) {
            throw new InputParseException("Expected size (for example, 5)");
        }
        if (presetArg.isEmpty()) {
            throw new InputParseException("Expected color (for example, blue)");
        }

        int size = parseSize(sizeArg);
        validatePresets(presetArg);

        return new FlowerParameters(size, presetArg);
    }

    private int parseSize(String input) throws InputParseException {
        try {
            // Digit strings too large for an int throw NumberFormatException and are reported as
            // an invalid size. Zero passes the digit check but is rejected below.
            int size = Integer.parseInt(input);
            if (size <= 0) {
                throw new InputParseException("Size must be a positive integer");
            }
            return size;
        } catch (NumberFormatException e) {
            throw new InputParseException("Invalid size: " + input);
        }
    }

    /**
     * Validate that all comma-separated preset names are valid.
     *
     * @param input Comma-separated preset string (e.g., "blue,red,green")
     * @throws InputParseException if any preset is empty or invalid
     */
    private void validatePresets(String input) throws InputParseException {
        // The limit of -1 keeps trailing empty parts, so "red,", ",red" and "red,,pink" all fail
        // rather than quietly dropping the blank name.
        String[] parts = input.split(",", -1);
        for (String part : parts) {
            String trimmed = part.trim().toLowerCase(Locale.ROOT);
            if (trimmed.isEmpty()) {
                throw new InputParseException("The preset name is expected after the comma");
            }
            if (!VALID_PRESETS.contains(trimmed)) {
                throw new InputParseException("Unknown preset: " + trimmed);
            }
        }
    }

    private double calculateFrequency(int size) {
        // parseSize guarantees size >= 1, so the division is always by a positive number.
        return SCALE_CONSTANT / size;
    }

    private Pattern buildPattern(String presetInput, double frequency) {
        // Resolve the grass, flower and tall-grass palettes from the preset input
        FlowerPreset.PaletteSet palettes = FlowerPreset.fromInputCombined(presetInput);

        return new FlowersPattern(
                frequency,
                new WeightedPalette(palettes.grass()),
                new WeightedPalette(palettes.flowers()),
                new WeightedPalette(palettes.tallGrass())
        );
    }

    /** Parsed parameters for flower pattern generation. */
    private record FlowerParameters(int size, String presetInput) {
    }
}
