/*
 * Builds FAWE's blend-ball brush from one integer argument and the -a flag, with no pattern or
 * mask parsing.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.BlendBall;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's BlendBall Brush (worldedit.brush.blendball)
 */
public class BlendBallBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public BlendBallBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.blendball", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Argument 1 gives the integer setting and defaults to 1 when absent.
        int freqDiff = result.getIntArg(1, 1);
        // The -a flag alone turns on air-only mode; there is no positional form of it.
        boolean airOnly = result.hasFlag("-a");

        // The third constructor argument is always passed as null.
        return new BlendBall(freqDiff, airOnly, null);
    }
}
