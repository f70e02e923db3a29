/*
 * Turns a #ridgedmulti[size][pattern] argument into a random pattern whose choice among the inner
 * pattern's entries is driven by ridged multifractal noise sampled at each block position, not by
 * a true random source. The string overload checks prefix and permission before handing bracketed
 * input to the inherited parser, which splits it and calls the array overload. That overload turns
 * the size into a coordinate scale, parses the inner pattern, and wraps both in a noise-backed
 * random source. A single block is paired with #existing so the noise decides where it replaces
 * what is already there.
 */
package com.bridevan.orion.pattern.noise;

import com.fastasyncworldedit.core.extension.factory.parser.RichParser;
import com.fastasyncworldedit.core.math.random.SimpleRandom;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.command.util.SuggestionHelper;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.function.pattern.RandomPattern;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.noise.NoiseGenerator;
import com.sk89q.worldedit.math.noise.RidgedMultiFractalNoise;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * Parses #ridgedmulti[size][pattern] into a pattern whose choice between the
 * inner pattern's entries is driven by ridged multifractal noise.
 */
public class RidgedMultiPatternParser extends RichParser<Pattern> {

    /**
     * Frequency for the one-octave noise generator; the size-derived scale is applied to
     * coordinates before this frequency.
     */
    private static final double NOISE_SCALE = 0.15;

    public RidgedMultiPatternParser(WorldEdit worldEdit) {
        super(worldEdit, "#ridgedmulti");
    }

    @Override
    protected Stream<String> getSuggestions(String argumentInput, int index, ParserContext context) {
        // A player without permission gets no suggestions, so the pattern stays hidden from them.
        if (!hasPermission(context)) {
            return Stream.empty();
        }
        // Argument 0 is the size, argument 1 the inner pattern, so suggestions come from different
        // sources.
        if (index == 0) {
            return SuggestionHelper.suggestPositiveDoubles(argumentInput);
        } else if (index == 1) {
            return worldEdit.getPatternFactory().getSuggestions(argumentInput, context).stream();
        }
        return Stream.empty();
    }

    @Override
    public Pattern parseFromInput(String input, ParserContext context) throws InputParseException {
        // Input with another prefix goes back to the inherited parser unchanged.
        if (!matchesThisPrefix(input)) {
            return super.parseFromInput(input, context);
        }
        if (!hasPermission(context)) {
            throw new InputParseException("No permission for #ridgedmulti pattern.");
        }
        // Without brackets the array overload gets zero arguments and fails the count check, which
        // shows the usage message.
        if (!input.contains("[")) {
            return parseFromInput(new String[0], context);
        }
        return super.parseFromInput(input, context);
    }

    private boolean matchesThisPrefix(String input) {
        int bracketIndex = input.indexOf('[');
        String prefix = bracketIndex != -1 ? input.substring(0, bracketIndex) : input;
        return prefix.equalsIgnoreCase(getPrefix());
    }

    @Override
    protected Pattern parseFromInput(@Nonnull String[] arguments, ParserContext context) throws InputParseException {
        validateArgumentCount(arguments);
        // Size 5 gives scale 1/sqrt(5), about 0.447; any size of 1 or less gives scale 1, so
        // larger sizes stretch the noise features.
        double scale = parseScale(arguments[0]);
        Pattern inner = worldEdit.getPatternFactory().parseFromInput(arguments[1], context);

        RidgedMultiFractalNoise noise = createNoiseGenerator();
        SimpleRandom random = new NormalizedRidgedRandom(noise, scale);

        return buildRidgedPattern(inner, random, context);
    }

    private void validateArgumentCount(String[] arguments) throws InputParseException {
        if (arguments.length != 2) {
            throw new InputParseException(
                    "Usage: #ridgedmulti[size][pattern] (e.g. #ridgedmulti[5][dirt,stone])");
        }
    }

    private double parseScale(String argument) throws InputParseException {
        try {
            double size = Double.parseDouble(argument);
            return 1.0 / Math.sqrt(Math.max(1.0, size));
        } catch (NumberFormatException e) {
            throw new InputParseException("Invalid size: " + argument);
        }
    }

    private RidgedMultiFractalNoise createNoiseGenerator() {
        RidgedMultiFractalNoise noise = new RidgedMultiFractalNoise();
        noise.setFrequency(NOISE_SCALE);
        noise.setOctaveCount(1);
        return noise;
    }

    private Pattern buildRidgedPattern(Pattern inner, SimpleRandom random, ParserContext context)
            throws InputParseException {
        // The inner random pattern's entries are reused, but selection now comes from noise.
        if (inner instanceof RandomPattern randomPattern) {
            return new RandomPattern(random, randomPattern);
        }
        // A lone block becomes a two-entry pattern so the noise has something to choose between.
        if (inner instanceof BlockStateHolder) {
            return wrapSingleBlock(inner, random, context);
        }
        // Any other pattern type cannot be re-driven by the noise source and is rejected.
        throw new InputParseException(
                "Pattern " + inner.getClass().getSimpleName() + " cannot be used with #ridgedmulti");
    }

    private Pattern wrapSingleBlock(Pattern blockPattern, SimpleRandom random, ParserContext context) {
        RandomPattern rp = new RandomPattern(random);
        try {
            // If #existing fails to parse, the pattern keeps only the block and every position
            // gets it.
            Pattern existing = worldEdit.getPatternFactory().parseFromInput("#existing", context);
            rp.add(existing, 1.0);
        } catch (InputParseException ignored) {}
        rp.add(blockPattern, 1.0);
        return rp;
    }

    private boolean hasPermission(ParserContext context) {
        // A context with no actor passes the check.
        return context.getActor() == null || context.getActor().hasPermission("1b1v.pattern.ridgedmulti");
    }

    /**
     * Deterministic per position: the same x, y and z always give the same value, so repeated
     * edits pick the same entries.
     */
    private record NormalizedRidgedRandom(NoiseGenerator generator, double scale) implements SimpleRandom {
        @Override
        public double nextDouble(int x, int y, int z) {
            double raw = generator.noise(Vector3.at(x * scale, y * scale, z * scale));
            // RidgedMulti raw values peak around 0.65. Normalize to 0-1.
            double normalized = raw / 0.65;
            // Raw 0.325 gives 0.5; raw 0.65 or above is held just under 1.0 so the value stays
            // below 1, and negatives become 0.
            if (normalized >= 1.0) return 0.9999999999999999;
            if (normalized < 0.0) return 0.0;
            return normalized;
        }
    }
}
