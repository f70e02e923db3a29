package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.math.Vector2;

/**
 * Processor for the Cube brush.
 *
 * <p>Native FAWE cube syntax:</p>
 * <pre>
 *   /brush cube {mask} <size> [snapToAngle] [height_min,height_max] [width_min,width_max] [flags]
 * </pre>
 */
public class ArceonCubeProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME =
        "com.arceon.core.brush.CubeBrush";

    /**
     * Constructor parameter types for {@code CubeBrush}:
     * {@code (Vector2, int, Vector2, Vector2, boolean, boolean, boolean, Player)}.
     *
     * <ol>
     *   <li>size — radius ranges</li>
     *   <li>snapToAngle — angle snap</li>
     *   <li>height — height range</li>
     *   <li>width — width range</li>
     *   <li>hollow — hollow mode flag</li>
     *   <li>angled — angled mode flag</li>
     *   <li>centered — centered flag</li>
     *   <li>player — player context</li>
     * </ol>
     */
    private static final Class<?>[] PARAM_TYPES = {
        Vector2.class, int.class, Vector2.class,
        Vector2.class, boolean.class, boolean.class,
        boolean.class, Player.class
    };

    @Inject
    public ArceonCubeProcessor(FaweParserService parserService) {
        super("arceon.brush.cube", parserService);
    }

    // ─────────────────────────────────────────────────────────────
    // Native brush creation — constructor: (Vector2, int, Vector2, Vector2, boolean, boolean, boolean, Player)
    // ─────────────────────────────────────────────────────────────

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        Object[] args = buildConstructorArgs(player, result);
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Maps natural argument names to CubeBrush constructor params,
     * filling safe defaults for anything not supplied.
     */
    private Object[] buildConstructorArgs(Player player, ParsingResult result) {
        // Arg 0 is not read; size, snap angle, height and width sit at 1 to 4. Size defaults to
        // 8,8.
        Vector2 size = parserService.parseVector2(result.getArg(1), 8.0, 8.0);
        // The snap angle defaults to 45.
        int snapAngle = result.getIntArg(2, 45);
        Vector2 height = parserService.parseVector2(result.getArg(3), 10000.0, 10000.0);
        Vector2 width = parserService.parseVector2(result.getArg(4), 10000.0, 10000.0);

        boolean hollow = result.hasFlag("-h");
        boolean angled = result.hasFlag("-a");
        // -c sets centered. Here the flags are -h, -a and -c, with no falling flag.
        boolean centered = result.hasFlag("-c");

        // The order must follow PARAM_TYPES: size, snap angle, height and width, then the flags,
        // then the player. This differs from Boulder, whose flags come before height and width.
        return new Object[]{
            size, snapAngle, height, width, hollow, angled, centered, player
        };
    }

}
