/*
 * Builds a solid or hollow cylinder brush, with the -h flag choosing hollow; argument 2 sets the
 * height in both cases, and argument 3 sets the thickness only for hollow.
 */
package com.bridevan.orion.brush.fawe.processors.fawe;

import com.bridevan.orion.brush.fawe.builtins.AbstractBrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.google.inject.Inject;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.command.tool.brush.CylinderBrush;
import com.sk89q.worldedit.command.tool.brush.HollowCylinderBrush;
import com.sk89q.worldedit.entity.Player;

/**
 * Processor for FAWE's Cylinder Brushes (worldedit.brush.cylinder)
 */
public class CylinderBrushProcessor extends AbstractBrushProcessor {

    @Inject
    public CylinderBrushProcessor(FaweParserService parserService) {
        super("worldedit.brush.cylinder", parserService);
    }

    @Override
    protected Brush createBrush(Player player, ParsingResult result) {
        // Height comes from argument 2 and defaults to 1 when absent.
        int height = result.getIntArg(2, 1);

        if (result.hasFlag("-h")) {
            // Hollow mode
            double thickness = 0;
            // Thickness stays 0 when argument 3 is missing or is not a number, so "abc" gives 0
            // and "1.5" gives 1.5.
            String thicknessStr = result.getArg(3);
            if (thicknessStr != null) {
                // A bad number is ignored rather than reported, and the brush is still built with
                // the fallback thickness.
                try { thickness = Double.parseDouble(thicknessStr); } catch (NumberFormatException ignored) {}
            }
            return new HollowCylinderBrush(height, thickness);
        }

        // Default Solid Cylinder
        return new CylinderBrush(height);
    }
}
