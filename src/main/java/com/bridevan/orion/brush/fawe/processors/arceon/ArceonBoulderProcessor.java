package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.math.Vector2;

/**
 * Processor for the Boulder brush.
 *
 * <p>Native FAWE boulder syntax:</p>
 * <pre>
 *   /brush boulder {mask} <size> [smoothness] [height_min,height_max] [width_min,width_max] [flags]
 * </pre>
 *
 * <p><strong>Flags:</strong></p>
 * <ul>
 *   <li>-h — hollow mode</li>
 *   <li>-f — falling mode</li>
 *   <li>-a — angled mode</li>
 * </ul>
 */
public class ArceonBoulderProcessor extends AbstractBrushProcessor {

    /**
     * The class is named as a string and paired with PARAM_TYPES for construction, so both must
     * match its constructor exactly.
     */
    private static final String CLASS_NAME =
        "com.arceon.core.brush.BoulderBrush";

    /**
     * Constructor parameter types for {@code BoulderBrush}:
     * {@code (Vector2, int, boolean, boolean, boolean, Vector2, Vector2)}.
     *
     * <ol>
     *   <li>size — radius ranges</li>
     *   <li>smoothness — number of smoothing iterations</li>
     *   <li>hollow — hollow mode flag</li>
     *   <li>falling — falling mode flag</li>
     *   <li>angled — angled mode flag</li>
     *   <li>height — height range</li>
     *   <li>width — width range</li>
     * </ol>
     */
    private static final Class<?>[] PARAM_TYPES = {
        Vector2.class, int.class, boolean.class,
        boolean.class, boolean.class,
        Vector2.class, Vector2.class
    };

    @Inject
    public ArceonBoulderProcessor(FaweParserService parserService) {
        super("arceon.brush.boulder", parserService);
    }

    // -----------------------------------------------------------------
    // Native brush creation — constructor: (Vector2, int, boolean, boolean, boolean, Vector2, Vector2)
    // -----------------------------------------------------------------

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        Object[] args = buildConstructorArgs(result);
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Maps natural argument names to BoulderBrush constructor params,
     * filling safe defaults for anything not supplied.
     */
    private Object[] buildConstructorArgs(ParsingResult result) {
        // Arg 0 is not read here; positions 1 to 4 hold size, smoothness, height and width. Size
        // defaults to 8,8.
        Vector2 size = parserService.parseVector2(result.getArg(1), 8.0, 8.0);
        int smoothness = result.getIntArg(2, 3);
        // Height and width default to 10000 on both ends when not given.
        Vector2 height = parserService.parseVector2(result.getArg(3), 10000.0, 10000.0);
        Vector2 width = parserService.parseVector2(result.getArg(4), 10000.0, 10000.0);

        boolean hollow = result.hasFlag("-h");
        boolean falling = result.hasFlag("-f");
        boolean angled = result.hasFlag("-a");

        // The order must match PARAM_TYPES: the three flags sit between smoothness and height.
        return new Object[]{
            size, smoothness, hollow, falling, angled, height, width
        };
    }

}
