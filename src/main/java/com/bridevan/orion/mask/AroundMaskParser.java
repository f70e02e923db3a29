/*
 * Builds an AroundMask from #around or #ar input. After a permission check, the bracketed
 * arguments give an inner mask and an optional radius. The current selection is scanned once and
 * the inner mask's result for each block is stored as a bit. The mask then tests neighbors against
 * those bits instead of the world, so blocks outside the selection never count as matched
 * neighbors.
 */
package com.bridevan.orion.mask;

import com.fastasyncworldedit.core.extension.factory.parser.RichParser;
import com.fastasyncworldedit.core.math.MutableBlockVector3;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.util.BitSet;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * Parses {@code #around[mask]} or {@code #around[mask][radius]} expressions
 * into an {@link AroundMask} instance.
 *
 * <p>The radius defaults to 1 when omitted, making {@code #around[mask]} a
 * face-adjacent (6-neighbor) test. Neighbors are taken from a sphere of the
 * given radius; the radius is capped at 10.</p>
 *
 * <p>A region selection is required for snapshot pre-computation. The maximum
 * selection volume is 40&nbsp;000&nbsp;000 blocks.</p>
 *
 * <p>Requires permission {@code 1b1v.mask.around} when an actor is present.</p>
 */
public class AroundMaskParser extends RichParser<Mask> {

    private static final int MAX_RADIUS = 10;
    /**
     * Also keeps the volume small enough for the int cast that sizes the BitSet in
     * generateSnapshot.
     */
    private static final long MAX_VOLUME = 40_000_000;

    /**
     * matchesThisPrefix compares against both aliases ignoring case.
     */
    public AroundMaskParser(WorldEdit worldEdit) {
        super(worldEdit, new String[]{"#around", "#ar"});
    }

    /**
     * The first argument gets the mask factory's own suggestions for the inner mask, and the
     * second gets a few sample radii. Nothing is suggested without permission.
     */
    protected Stream<String> getSuggestions(String argumentInput, int index, ParserContext context) {
        if (!hasPermission(context)) {
            return Stream.empty();
        }
        if (index == 0) {
            return worldEdit.getMaskFactory().getSuggestions(argumentInput, context).stream();
        } else if (index == 1) {
            return Stream.of("1", "2", "3", "5");
        }
        return Stream.empty();
    }

    /**
     * The permission check runs only when the input starts with one of this parser's prefixes;
     * other input goes straight to the superclass.
     */
    @Override
    public Mask parseFromInput(String input, ParserContext context) throws InputParseException {
        if (!matchesThisPrefix(input)) {
            return super.parseFromInput(input, context);
        }
        if (!hasPermission(context)) {
            throw new InputParseException("No permission for #around mask.");
        }
        return super.parseFromInput(input, context);
    }

    private boolean matchesThisPrefix(String input) {
        String prefix = extractPrefix(input);
        return prefix.equalsIgnoreCase("#around") || prefix.equalsIgnoreCase("#ar");
    }

    /**
     * Takes the text before the first '[', or the whole input when there is none, so
     * "#ar[stone][2]" yields "#ar".
     */
    private String extractPrefix(String input) {
        int bracketIndex = input.indexOf('[');
        return bracketIndex >= 0 ? input.substring(0, bracketIndex) : input;
    }

    /**
     * Receives the bracketed arguments. Order matters here: the volume is checked before
     * generateSnapshot allocates the BitSet and scans the region.
     */
    @Override
    protected Mask parseFromInput(@Nonnull String[] arguments, ParserContext context) throws InputParseException {
        validateArgumentCount(arguments);

        Mask inner = worldEdit.getMaskFactory().parseFromInput(arguments[0], context);
        int radius = parseRadius(arguments);
        Region region = requireRegion(context);

        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // The bounds are inclusive, so a selection from x 0 to x 9 is 10 wide.
        int sizeX = max.x() - min.x() + 1;
        int sizeY = max.y() - min.y() + 1;
        int sizeZ = max.z() - min.z() + 1;

        long volume = validateVolume(sizeX, sizeY, sizeZ);

        BitSet snapshot = generateSnapshot(inner, min, max, sizeX, sizeZ, volume);

        return new AroundMask(snapshot, radius, min.x(), min.y(), min.z(), sizeX, sizeY, sizeZ);
    }

    private boolean hasPermission(ParserContext context) {
        // A missing actor bypasses the check
        return context.getActor() == null
            || context.getActor().hasPermission("1b1v.mask.around");
    }

    private void validateArgumentCount(String[] arguments) throws InputParseException {
        if (arguments.length < 1 || arguments.length > 2) {
            throw new InputParseException("Usage: around[mask][radius] (e.g. around[stone] or around[stone][2])");
        }
    }

    private Region requireRegion(ParserContext context) throws InputParseException {
        Region region = context.getSelection();
        if (region == null) {
            throw new InputParseException("around requires a region selection to pre-compute.");
        }
        return region;
    }

    /**
     * A missing radius defaults to 1. Text that is not an integer throws, and so does zero or
     * below. Larger values are capped, so "25" becomes 10.
     */
    private int parseRadius(String[] arguments) throws InputParseException {
        int radius;
        if (arguments.length == 2) {
            try {
                radius = Integer.parseInt(arguments[1]);
            } catch (NumberFormatException e) {
                throw new InputParseException("Invalid radius: " + arguments[1]);
            }
        } else {
            radius = 1; // Default radius
        }

        if (radius <= 0) {
            throw new InputParseException("Radius must be positive");
        }
        return Math.min(radius, MAX_RADIUS);
    }

    private long validateVolume(int sizeX, int sizeY, int sizeZ) throws InputParseException {
        // Multiplied as long so a large selection cannot overflow int; 3000 by 384 by 3000 is
        // about 3.5 billion, past the int range.
        long volume = (long) sizeX * sizeY * sizeZ;
        if (volume > MAX_VOLUME) {
            throw new InputParseException("#around max selection volume is " + MAX_VOLUME + ". Yours is " + volume);
        }
        return volume;
    }

    private BitSet generateSnapshot(Mask inner, BlockVector3 min, BlockVector3 max,
                                    int sizeX, int sizeZ, long volume) throws InputParseException {
        try {
            BitSet snapshot = new BitSet((int) volume);
            MutableBlockVector3 mutable = new MutableBlockVector3();

            // Y is the outer loop, then Z, with X innermost, which follows the index layout.
            for (int y = min.y(); y <= max.y(); y++) {
                for (int z = min.z(); z <= max.z(); z++) {
                    for (int x = min.x(); x <= max.x(); x++) {
                        // A single mutable vector is reused for every position instead of
                        // allocating one per block.
                        if (inner.test(mutable.setComponents(x, y, z))) {
                            snapshot.set(computeFlatIndex(x, y, z, min, sizeX, sizeZ));
                        }
                    }
                }
            }
            return snapshot;
        } catch (Throwable t) {
            throw new InputParseException("Error during snapshot generation: " + t.getClass().getSimpleName() + " - " + t.getMessage());
        }
    }

    private int computeFlatIndex(int x, int y, int z, BlockVector3 min, int sizeX, int sizeZ) {
        // Uses the same layout as AroundMask.getIndex; if the two differ, the mask reads the wrong
        // bits.
        return (x - min.x()) + (z - min.z()) * sizeX + (y - min.y()) * sizeX * sizeZ;
    }
}
