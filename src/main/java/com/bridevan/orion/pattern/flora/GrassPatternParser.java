/*
 * Turns "#grass" or "#grass[base,edge]" into a GrassPattern tied to the actor's current selection.
 * The string overload of parseFromInput checks the prefix and permission, then sends bare input to
 * the array overload with no arguments. The array overload fills a GrassConfig, whose defaults are
 * a grass block base and a moss block edge. It then requires a selection and caps its volume
 * before building the pattern with the shared executor.
 */
package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.fastasyncworldedit.core.extension.factory.parser.RichParser;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * Parses #grass patterns, which paint using a field
 * pre-computed over the current region selection.
 */
public class GrassPatternParser extends RichParser<Pattern> {

    /**
     * Passed unchanged into every GrassPattern this parser creates.
     */
    private final AsyncExecutor asyncExecutor;

    public GrassPatternParser(WorldEdit worldEdit, AsyncExecutor asyncExecutor) {
        super(worldEdit, "#grass");
        this.asyncExecutor = asyncExecutor;
    }

    protected Stream<String> getSuggestions(String argumentInput, int index, ParserContext context) {
        if (!hasPermission(context)) {
            return Stream.empty();
        }

        if (index == 0) {
            // A null argument is treated as empty so both sample pairs are suggested, and
            // lowercasing lets "MOSS" still match "moss_block,grass_block".
            String input = argumentInput == null ? "" : argumentInput.toLowerCase();
            return Stream.of("moss_block,grass_block", "stone,dirt")
                    .filter(s -> s.startsWith(input));
        }
        return Stream.empty();
    }

    @Override
    public Pattern parseFromInput(String input, ParserContext context) throws InputParseException {
        // Defend against being invoked for different prefixes
        if (!matchesThisPrefix(input)) {
            // Input such as "#grassy[x]" reaches here because its text before the bracket is not
            // "#grass"; the base parser handles it.
            return super.parseFromInput(input, context);
        }

        // Check permission before any parsing
        if (!hasPermission(context)) {
            throw new InputParseException("No permission for #grass pattern.");
        }

        // Support both "#grass" and "#grass[args]"
        if (!input.contains("[")) {
            // An empty argument array keeps the GrassConfig defaults.
            return parseFromInput(new String[0], context);
        }
        return super.parseFromInput(input, context);
    }

    private boolean matchesThisPrefix(String input) {
        String prefix = getPrefix();
        int bracketIndex = input.indexOf('[');
        // For "#GRASS[stone,dirt]" the text before '[' is "#GRASS", which matches "#grass"
        // ignoring case.
        String inputPrefix = bracketIndex != -1 ? input.substring(0, bracketIndex) : input;
        return inputPrefix.equalsIgnoreCase(prefix);
    }

    private boolean hasPermission(ParserContext context) {
        // With no actor, the permission check passes.
        return context.getActor() == null || context.getActor().hasPermission("1b1v.pattern.grass");
    }

    @Override
    protected Pattern parseFromInput(@Nonnull String[] arguments, ParserContext context) throws InputParseException {
        // Arguments are parsed before the selection is read, so a bad block name is reported even
        // when nothing is selected.
        GrassConfig config = parseArguments(arguments, context);
        Region region = resolveRegion(context);
        validateVolume(region);

        return new GrassPattern(config.baseBlock, config.edgeBlock, region, asyncExecutor);
    }

    private GrassConfig parseArguments(String[] arguments, ParserContext context) throws InputParseException {
        validateArgumentCount(arguments);

        GrassConfig config = new GrassConfig();
        if (arguments.length == 1) {
            if (arguments[0].isEmpty()) {
                // Reached for "#grass[]", where the single argument is an empty string.
                throw new InputParseException("Аргумент не может быть пустым. Ожидается baseBlock,edgeBlock.");
            }
            parseBlocksArg(arguments[0], config, context);
        }
        return config;
    }

    private void validateArgumentCount(String[] arguments) throws InputParseException {
        if (arguments.length > 1) {
            throw new InputParseException("Usage: #grass or #grass[base,edge]");
        }
    }

    private void parseBlocksArg(String arg, GrassConfig config, ParserContext context) throws InputParseException {
        // String.split drops trailing empty strings, so "stone," gives one part and fails the
        // count check, while "a,b,c" gives three.
        String[] parts = arg.split(",");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new InputParseException("Format: baseBlock,edgeBlock");
        }
        config.baseBlock = parseBlock(parts[0], context);
        config.edgeBlock = parseBlock(parts[1], context);
    }

    private BlockState parseBlock(String input, ParserContext context) throws InputParseException {
        try {
            // The block factory may return a pattern; applying it at the origin keeps only the
            // single state it yields there.
            return WorldEdit.getInstance().getBlockFactory().parseFromInput(input, context)
                    .applyBlock(BlockVector3.ZERO).toBlockState();
        } catch (InputParseException e) {
            // The factory's own message is kept after the offending input.
            throw new InputParseException("Invalid block: " + input + ". " + e.getMessage());
        }
    }

    private Region resolveRegion(ParserContext context) throws InputParseException {
        Region region = context.getSelection();
        if (region == null) {
            throw new InputParseException("#grass requires a region selection to pre-compute.");
        }
        return region;
    }

    private void validateVolume(Region region) throws InputParseException {
        // The volume comes from SlopeSmoothingField and, per the message, includes blur padding,
        // so it can exceed the raw selection size.
        long volume = SlopeSmoothingField.computeVolume(region);
        if (volume > 40000000L) {
            throw new InputParseException("#grass selection too large: "
                    + volume + " voxels (incl. blur padding), max 40000000"
                    + ". Reduce selection size.");
        }
    }

    private static class GrassConfig {
        /**
         * Used when no argument is given, e.g. plain "#grass".
         */
        BlockState baseBlock = BlockTypes.GRASS_BLOCK.getDefaultState();
        BlockState edgeBlock = BlockTypes.MOSS_BLOCK.getDefaultState();
    }
}
