/*
 * Builds FAWE's erode brush from four integer arguments, each with its own default.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.ErodeBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Erode Brush (worldedit.brush.erode)
 */
public class ErodeBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public ErodeBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.erode", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // ErodeBrush constructor: (int erodeFaces, int erodeRecursion, int fillFaces, int fillRecursion)

        int erodeFaces = result.getIntArg(1, 2);
        int erodeRecursion = result.getIntArg(2, 1);
        int fillFaces = result.getIntArg(3, 5);
        // With only argument 1 given as 3, the brush is built as (3, 1, 5, 1).
        int fillRecursion = result.getIntArg(4, 1);

        return new ErodeBrush(erodeFaces, erodeRecursion, fillFaces, fillRecursion);
    }
}
