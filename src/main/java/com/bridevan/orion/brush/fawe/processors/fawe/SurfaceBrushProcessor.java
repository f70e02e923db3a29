/*
 * Builds a surface sphere brush that takes no settings, so every call returns a new brush built
 * the same way.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.SurfaceSphereBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Surface Brush (worldedit.brush.surface)
 */
public class SurfaceBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public SurfaceBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.surface", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // The parsed result and the player are not used here; any arguments given have no effect
        // on the brush.
        return new SurfaceSphereBrush();
    }
}
