/*
 * Draws one plump brush stroke into an EditSession. The brush size is clamped to WorldEdit's
 * maximum brush radius, transforms come from GeometryPipeline.buildElements using the state's
 * random seed, and a PlumpShape carries the grain and hollow settings. The stroke is drawn through
 * GeometryPipeline.renderDirect with a pattern resolved from the override or the state.
 */
package com.bridevan.orion.brush.procedural.generator;

import com.bridevan.orion.brush.custom.plump.data.PlumpBrushState;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.procedural.GeometryPipeline;
import com.bridevan.orion.math.ProceduralTransform;
import com.bridevan.orion.math.shapes.PlumpShape;
import com.google.inject.Inject;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.List;

import org.bukkit.entity.Player;

public class PlumpGenerator {

    private final GeometryPipeline renderer;
    private final FaweParserService parserService;

    @Inject
    public PlumpGenerator(GeometryPipeline renderer, FaweParserService parserService) {
        this.renderer = renderer;
        this.parserService = parserService;
    }

    public void generateDirect(EditSession session, BlockVector3 target, Player player, PlumpBrushState st, Pattern overridePattern) {
        final double radius = calculateClampedRadius(st.size);
        // Unlike the crystal generator, this call passes true and the state's random seed as its
        // last two arguments.
        final List<ProceduralTransform> elements = renderer.buildElements(player, st.constructMode, st.getActiveGroup(), st.size, st.scaleX, st.scaleY, st.scaleZ, st, true, st.randomSeed);

        // The shape radius is floored at 1.0 and padded by 1.5, so a radius of 0.4 gives 2.5 and a
        // radius of 8 gives 9.5. Hollowness is handled by the shape itself here.
        final PlumpShape shape = new PlumpShape(Math.max(1.0, radius) + 1.5, st.grain, st.hollow);
        final Pattern finalPattern = resolveEffectivePattern(player, st.pattern, overridePattern);

        // renderDirect receives the unpadded radius and a hollow flag of false, because hollowness
        // already lives in the PlumpShape.
        renderer.renderDirect(session, target, player, shape, elements, radius, finalPattern, false, 
                st.getRotationMode() == BrushRotationMode.ANGLE, st.tool, st.getRotationMatrix(), 
                true, st.anchorMode, st.anchorOffset, st.smearDepth);
    }

    /**
     * Only clamps the size, with no padding: a size of 12 against a maximum of 8 gives 8.
     */
    private double calculateClampedRadius(double size) {
        final int maxRadius = WorldEdit.getInstance().getConfiguration().maxBrushRadius;
        return Math.min(size, maxRadius);
    }

    private Pattern resolveEffectivePattern(Player player, String patternInput, Pattern overridePattern) {
        // An override pattern wins. Otherwise the stored text is parsed, and a null result falls
        // back to default stone.
        if (overridePattern != null) return overridePattern;
        Pattern parsed = parserService.parsePattern(player, patternInput);
        return (parsed != null) ? parsed : BlockTypes.STONE.getDefaultState();
    }
}
