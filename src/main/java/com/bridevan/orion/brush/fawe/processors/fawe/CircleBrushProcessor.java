/*
 * Builds FAWE's circle brush, where the only choice is filled or not.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.CircleBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Circle Brush (worldedit.brush.sphere)
 */
public class CircleBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public CircleBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.sphere", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Filled defaults to false and becomes true only if argument 2 is "true" in any letter
        // case; other text such as "yes" leaves it false.
        boolean filled = false;
        String arg2 = result.getArg(2);
        if (arg2 != null) {
            filled = Boolean.parseBoolean(arg2);
        }

        // The -f flag wins over argument 2, so "false" with -f still gives a filled circle.
        if (result.hasFlag("-f")) {
            filled = true;
        }

        // CircleBrush constructor: (boolean filled)
        return new CircleBrush(filled);
    }
}
