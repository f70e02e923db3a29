/*
 * Builds FAWE's spline brush, passing the acting player into the brush constructor; no arguments
 * or flags are parsed.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.SplineBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Spline Brush (worldedit.brush.spline)
 */
public class SplineBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public SplineBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.spline", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // SplineBrush constructor takes a Player.
        return new SplineBrush(player);
    }
}
