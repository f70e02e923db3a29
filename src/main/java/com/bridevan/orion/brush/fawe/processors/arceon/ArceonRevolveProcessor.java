package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for the Revolve brush.
 *
 * <p>Positional syntax:</p>
 * <pre>
 *   revolve [vertexCount] [fromAngle] [toAngle] [heightDiff] [-p] [-s] [-r]
 * </pre>
 *
 * <p>Defaults: vertexCount 5, fromAngle 0, toAngle 360, heightDiff 0.</p>
 */
public class ArceonRevolveProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME =
        "com.arceon.core.brush.RevolveBrush";

    /**
     * Constructor parameter types for {@code RevolveBrush}:
     * {@code (int vCount, int fromAngle, int toAngle, boolean playerHeading, boolean stretch, boolean rotate, double heightDiff, Player player)}.
     *
     * <ol>
     *   <li>vCount — number of vertices</li>
     *   <li>fromAngle — start angle (degrees)</li>
     *   <li>toAngle — end angle (degrees)</li>
     *   <li>playerHeading — flag for player-heading start point</li>
     *   <li>stretch — stretch flag</li>
     *   <li>rotate — rotate flag</li>
     *   <li>heightDiff — height difference</li>
     *   <li>player — player context</li>
     * </ol>
     */
    private static final Class<?>[] PARAM_TYPES = {
        int.class, int.class, int.class,
        boolean.class, boolean.class,
        boolean.class, double.class, Player.class
    };

    @Inject
    public ArceonRevolveProcessor(FaweParserService parserService) {
        // This is registered under a tool key, not a brush key like the other processors.
        super("arceon.tool.revolve", parserService);
    }

    // ─────────────────────────────────────────────────────────────
    // Native brush creation — constructor: (int, int, int, boolean, boolean, boolean, double, Player)
    // ─────────────────────────────────────────────────────────────

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        Object[] args = buildConstructorArgs(player, result);
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Maps positional arguments to RevolveBrush constructor params.
     * Natural syntax: {@code [vCount] [fromAngle] [toAngle] [heightDiff] -p -s -r}
     *
     * <p>{@code -s} enables the stretch mode, and {@code -r} enables the rotate mode.
     * {@code -p} enables the player-position-based start.</p>
     */
    private Object[] buildConstructorArgs(Player player, ParsingResult result) {
        // Positions start at 0 here, unlike the shape brushes, because no size argument is taken.
        int vCount = result.getIntArg(0, 5);
        int fromAngle = result.getIntArg(1, 0);
        // The defaults give 5 vertices sweeping a full 0 to 360 degrees.
        int toAngle = result.getIntArg(2, 360);

        double heightDiff = resolveHeightDiff(result);

        // The flags -p, -s and -r map to playerHeading, stretch and rotate in PARAM_TYPES order.
        // heightDiff goes after them even though it is read first.
        return new Object[]{
            vCount, fromAngle, toAngle,
            result.hasFlag("-p"),
            result.hasFlag("-s"),
            result.hasFlag("-r"),
            heightDiff, player
        };
    }

    /**
     * Extracts the height differential from the positional arguments.
     * Expected arg index 3; returns 0.0 if absent.
     */
    private double resolveHeightDiff(ParsingResult result) {
        // parseRadius is reused to read a plain double from arg 3. The default of 0.0 means no
        // height difference.
        return parserService.parseRadius(result.getArg(3), 0.0);
    }

    // ─────────────────────────────────────────────────────────────
    // Override applySettings to use a fixed size of 1
    // ─────────────────────────────────────────────────────────────

    @Override
    protected void applySettings(BrushTool tool, ParsingResult result) {
        // Size is fixed at 1 whatever the arguments are, since no positional argument is a size
        // for this brush.
        tool.setSize(1.0);
    }
}
