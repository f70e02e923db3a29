/*
 * Builds a FlattenBrush with a cylinder height-map shape whose vertical bounds are the player's
 * world limits; no parsed arguments or flags affect it.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.FlattenBrush;
import com.fastasyncworldedit.core.math.heightmap.ScalableHeightMap;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Cliff Brush (worldedit.brush.height)
 */
public class CliffBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public CliffBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.height", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Use full world height range
        int minY = player.getWorld().getMinY();
        // Taking both bounds from the player's current world lets the brush cover that world's
        // full height range, including worlds whose minimum lies below zero.
        int maxY = player.getWorld().getMaxY();

        // Every argument except the two height bounds is a constant, so two uses in the same world
        // build identical brushes.
        return new FlattenBrush(
                null,
                0,
                1.0,
                false,
                true,
                null,
                ScalableHeightMap.Shape.CYLINDER,
                minY, maxY
        );
    }
}
