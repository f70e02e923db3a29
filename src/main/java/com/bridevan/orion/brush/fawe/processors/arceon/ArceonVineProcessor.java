/*
 * Builds a vine brush by reflection instead of a compile-time reference. createBrush turns the
 * parsed result into a pattern, a chance and a 2D size through buildConstructorArgs, then passes
 * them with the fixed class name and parameter types to ReflectionUtils, which constructs the
 * brush instance.
 */
package com.bridevan.orion.brush.fawe.processors.arceon;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.fawe.builtins.ReflectionUtils;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.Vector2;

/**
 * Processor for Arceon's Vine Brush
 */
public class ArceonVineProcessor extends AbstractBrushProcessor {

    private static final String CLASS_NAME = "com.arceon.core.brush.VineBrush";
    /**
     * The order and types here must line up, element by element, with the array built in
     * buildConstructorArgs: pattern, then the int chance, then the Vector2.
     */
    private static final Class<?>[] PARAM_TYPES = {Pattern.class, int.class, Vector2.class};

    @Inject
    public ArceonVineProcessor(FaweParserService parserService) {
        super("arceon.brush.vine", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Parse arguments
        Object[] args = buildConstructorArgs(result);

        // Create Arceon brush instance
        return ReflectionUtils.createBrushInstance(CLASS_NAME, PARAM_TYPES, args);
    }

    /**
     * Build constructor arguments for Arceon VineBrush
     * Constructor: VineBrush(Pattern, int, Vector2)
     */
    private Object[] buildConstructorArgs(ParsingResult result) {
        Pattern pattern = result.pattern;
        // Chance comes from argument 2 and falls back to 25 when that argument is not given.
        int chance = result.getIntArg(2, 25);
        // Argument 3 is read as a 2D size, with each component defaulting to 5.0, so an omitted
        // size gives (5.0, 5.0).
        Vector2 vineSize = parserService.parseVector2(result.getArg(3), 5.0, 5.0);

        // Array positions must match PARAM_TYPES; the int is autoboxed here, so constructor lookup
        // relies on the int.class entry rather than on this value's runtime class.
        return new Object[]{pattern, chance, vineSize};
    }
}
