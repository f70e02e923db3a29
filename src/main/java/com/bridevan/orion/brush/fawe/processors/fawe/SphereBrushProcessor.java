/*
 * Chooses between a hollow and a solid sphere brush based only on the -h flag; no positional
 * arguments are read.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.command.tool.brush.HollowSphereBrush;
import com.sk89q.worldedit.command.tool.brush.SphereBrush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Sphere Brushes (worldedit.brush.sphere)
 */
public class SphereBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public SphereBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.sphere", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // -h selects the hollow sphere
        if (result.hasFlag("-h")) {
            // The flag check comes before the default return, so the solid sphere is built only
            // when -h is absent.
            return new HollowSphereBrush();
        }

        return new SphereBrush();
    }
}
