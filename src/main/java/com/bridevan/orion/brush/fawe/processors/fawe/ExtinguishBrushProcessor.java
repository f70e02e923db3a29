package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.function.mask.SingleBlockTypeMask;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.command.tool.brush.SphereBrush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * Processor for FAWE's Extinguish Brush (worldedit.brush.ex)
 *
 * Pattern: Air (Fill)
 * Mask: Fire (Target)
 * Shape: Sphere
 */
public class ExtinguishBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public ExtinguishBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.ex", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Sphere shape; fill and mask are set in applySettings.
        return new SphereBrush();
    }

    /**
     * Only size, fill and mask are set here; super.applySettings is not called.
     */
    @Override
    protected void applySettings(BrushTool tool, ParsingResult result) {
        // Set size only if provided (parse falls back to 5)
        if (!result.args.isEmpty()) {
            // The first argument is the radius. With no arguments the tool keeps whatever size it
            // already had.
            double size = parserService.parseRadius(result.args.get(0), 5.0);
            tool.setSize(size);
        }

        // We MUST set fill (pattern) to AIR
        tool.setFill(BlockTypes.AIR.getDefaultState());

        // We MUST set mask to only target FIRE
        try {
            // The mask is built from the player's world. If this throws, the error is swallowed
            // and the tool keeps the air fill with no fire mask.
            Mask mask = new SingleBlockTypeMask(result.player.getWorld(), BlockTypes.FIRE);
            tool.setMask(mask);
        } catch (Exception e) {
            // Keep the tool without a fire mask
        }
    }
}
