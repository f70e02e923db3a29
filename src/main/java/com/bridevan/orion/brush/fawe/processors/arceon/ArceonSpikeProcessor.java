package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for the Spike brush.
 *
 * <p>Native FAWE spike syntax:</p>
 * <pre>
 *   /brush spike [height] [bottomRadius] [topRadius] [flags]
 * </pre>
 *
 * <p>Defaults: height 5, bottomRadius 2, topRadius 0.5.</p>
 */
public class ArceonSpikeProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME =
        "com.arceon.core.brush.SpikeBrush";

    /**
     * Constructor parameter types for {@code SpikeBrush}:
     * {@code (double height, double bottomRadius, double topRadius, boolean noise)}.
     */
    private static final Class<?>[] PARAM_TYPES = {
        double.class, double.class, double.class, boolean.class
    };

    @Inject
    public ArceonSpikeProcessor(FaweParserService parserService) {
        super("arceon.brush.spike", parserService);
    }

    // ─────────────────────────────────────────────────────────────
    // Native brush creation — constructor: (double, double, double, boolean)
    // ─────────────────────────────────────────────────────────────

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        Object[] args = buildConstructorArgs(result);
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Maps natural argument names to SpikeBrush constructor params,
     * filling safe defaults for anything not supplied.
     */
    private Object[] buildConstructorArgs(ParsingResult result) {
        // Arg 0 is not read; height, bottom radius and top radius sit at 1, 2 and 3. The defaults
        // give a spike 5 long tapering from 2 to 0.5.
        double length = parserService.parseRadius(result.getArg(1), 5.0);
        double sizeStart = parserService.parseRadius(result.getArg(2), 2.0);
        double sizeEnd = parserService.parseRadius(result.getArg(3), 0.5);

        // -n turns on noise, and it is the only flag this brush reads.
        boolean noise = result.hasFlag("-n");

        // The order must match PARAM_TYPES: three doubles, then the boolean.
        return new Object[]{length, sizeStart, sizeEnd, noise};
    }

}
