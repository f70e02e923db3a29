package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for the ErodeBlend brush.
 *
 * <p>The brush uses a primary size plus special erode/fill operation types.</p>
 * <pre>
 *   /brush erodeblend <size> [erodeType]   ← erodeType: smooth | fill | lift | clear
 * </pre>
 *
 * <p>Erode type maps to {@code (erodeIter, fillIter)} constructor params:</p>
 * <ul>
 *   <li>{@code smooth} or absent → (3, 3) — default</li>
 *   <li>{@code fill} → (5, 2)</li>
 *   <li>{@code lift} → (6, 1)</li>
 *   <li>{@code clear} → (1, 6)</li>
 * </ul>
 */
public class ArceonErodeBlendProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME =
        "com.arceon.core.brush.ErodeBlendBrush";

    private static final Class<?>[] PARAM_TYPES = {
        int.class, int.class
    };

    @Inject
    public ArceonErodeBlendProcessor(FaweParserService parserService) {
        super("arceon.brush.erodeblend", parserService);
    }

    // -----------------------------------------------------------------
    // Native brush creation — constructor: (int, int)
    // -----------------------------------------------------------------

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Arg 1 selects the erode type, and arg 0 is the size handled in applySettings.
        String type = result.getArg(1);
        int[] erodeFill = resolveErodeFillParameters(type);
        // erodeFill[0] is the erode iteration count and erodeFill[1] is the fill count, in
        // constructor order.
        Object[] args = {erodeFill[0], erodeFill[1]};
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Maps an erode type keyword to the (erodeIter, fillIter) constructor args.
     */
    private int[] resolveErodeFillParameters(String type) {
        if (type == null) {
            type = "smooth";
        }

        // Matching ignores case, so "FILL" and "fill" give the same pair. An unknown keyword falls
        // back to smooth's (3, 3) instead of failing.
        return switch (type.toLowerCase()) {
            case "fill"  -> new int[] { 5, 2 };
            case "lift"  -> new int[] { 6, 1 };
            case "clear" -> new int[] { 1, 6 };
            case "smooth" -> new int[] { 3, 3 };
            default -> new int[] { 3, 3 };
        };
    }

    // -----------------------------------------------------------------
    // Native settings
    // -----------------------------------------------------------------

    @Override
    protected void applySettings(BrushTool tool, ParsingResult result) {
        // Size changes only when an argument is present, with 5.0 as the parseRadius default.
        if (!result.args.isEmpty()) {
            double r = parserService.parseRadius(result.getArg(0), 5.0);
            tool.setSize(r);
        }
    }
}
