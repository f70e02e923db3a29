/*
 * Builds FAWE's line brush from three independent flags and no positional arguments.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.LineBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Line Brush (worldedit.brush.line)
 */
public class LineBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public LineBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.line", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        boolean shell = result.hasFlag("-h");
        boolean select = result.hasFlag("-s");
        boolean flat = result.hasFlag("-f");

        // Constructor order is shell, select, flat, so -h, -s and -f must stay in that order here.
        // Any combination of the three flags is accepted.
        return new LineBrush(shell, select, flat);
    }
}
