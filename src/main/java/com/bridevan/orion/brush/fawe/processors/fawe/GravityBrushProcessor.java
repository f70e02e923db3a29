/*
 * Builds a gravity brush whose one setting comes from the -h flag; positional arguments are not
 * read here.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.command.tool.brush.GravityBrush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Gravity Brush (worldedit.brush.gravity)
 */
public class GravityBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public GravityBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.gravity", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Constructor: (boolean fromMaxY)
        boolean fromMaxY = result.hasFlag("-h");

        // Without -h, fromMaxY is false.
        return new GravityBrush(fromMaxY);
    }
}
