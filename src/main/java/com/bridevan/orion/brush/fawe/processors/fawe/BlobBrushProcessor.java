/*
 * Builds FAWE's blob (rock) brush. createBrush reads a 3D size from argument 1 and three
 * percentages from arguments 2 to 4, scales the size so its largest axis is 1, and passes the
 * shape values to BlobBrush. applySettings parses argument 1 again to give the tool the largest
 * axis as its size, so both methods must read the same argument with the same default.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.fastasyncworldedit.core.command.tool.brush.BlobBrush;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.math.Vector3;

/**
 * Processor for FAWE's Blob Brush (worldedit.brush.rock)
 */
public class BlobBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public BlobBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.rock", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Parse Size (Vector3)
        com.sk89q.worldedit.math.Vector3 size = parserService.parseVector3(result.getArg(1), 10.0);

        // Parse Percentages
        // Sphericity: 0-100 -> 0.0-1.0
        double sphericity = parserService.parseRadius(result.getArg(2), 100.0) / 100.0;

        // Frequency: 0-100 -> Default 0.3
        double frequency = parserService.parseRadius(result.getArg(3), 30.0) / 100.0;

        // Amplitude: 0-100 -> Default 0.5
        double amplitude = parserService.parseRadius(result.getArg(4), 50.0) / 100.0;

        // The largest component serves as the radius; dividing by it keeps the ratios between
        // axes, e.g. a size of (20, 10, 5) gives radius 20 and normalized size (1, 0.5, 0.25).
        double radius = Math.max(size.getX(), Math.max(size.getY(), size.getZ()));
        com.sk89q.worldedit.math.Vector3 normalizedSize = size.divide(radius);

        return new BlobBrush(normalizedSize, frequency, amplitude, sphericity);
    }

    @Override
    protected void applySettings(BrushTool tool, ParsingResult result) {
        // Calling super first means that the size set below is written after any size the base
        // class sets.
        super.applySettings(tool, result);

        // Set visual size based on Vector3
        com.sk89q.worldedit.math.Vector3 size = parserService.parseVector3(result.getArg(1), 10.0);
        // Same maximum as in createBrush, so the tool's size matches the brush's largest axis,
        // e.g. 20 for a size of (20, 10, 5).
        double maxRadius = Math.max(size.getX(), Math.max(size.getY(), size.getZ()));
        tool.setSize(maxRadius);
    }
}
