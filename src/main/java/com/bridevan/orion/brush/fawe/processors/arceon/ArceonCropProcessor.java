package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for the Crop brush.
 *
 * <p>Native FAWE crop syntax:</p>
 * <pre>
 *   /brush crop [size] [min] [max]
 * </pre>
 *
 * <p>Defaults: size 5, min 0, max 7.</p>
 * <p>{@code size} is applied to the tool, everything else via constructor.</p>
 */
public class ArceonCropProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME =
        "com.arceon.core.brush.CropBrush";

    /**
     * Constructor parameter types for {@code CropBrush}:
     * {@code (int min, int max)}.
     */
    private static final Class<?>[] PARAM_TYPES = {
        int.class, int.class
    };

    @Inject
    public ArceonCropProcessor(FaweParserService parserService) {
        super("arceon.brush.crop", parserService);
    }

    // ─────────────────────────────────────────────────────────────
    // Native brush creation — constructor: (int, int)
    // ─────────────────────────────────────────────────────────────

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Arg 0 is the size, which goes to the tool in applySettings, so min and max start at
        // index 1. Defaults are 0 and 7.
        int min = result.getIntArg(1, 0);
        int max = result.getIntArg(2, 7);
        Object[] args = {min, max};
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    // ─────────────────────────────────────────────────────────────
    // Native settings — size applied to the tool
    // ─────────────────────────────────────────────────────────────

    @Override
    protected void applySettings(BrushTool tool, ParsingResult result) {
        // With no arguments at all, the tool's existing size is left alone. Otherwise arg 0 is
        // read, with 5.0 as the parseRadius default.
        if (!result.args.isEmpty()) {
            double size = parserService.parseRadius(result.getArg(0), 5.0);
            tool.setSize(size);
        }
    }
}
