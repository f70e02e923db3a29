/*
 * Draws one crystal brush stroke into an EditSession. generateDirect sizes a CrystalShape from the
 * brush state's size, asks GeometryPipeline.buildElements for the placement transforms, and picks
 * the block pattern. It then hands all of this to GeometryPipeline.renderDirect. The generator
 * keeps no state between calls beyond its two injected collaborators.
 */
package com.bridevan.orion.brush.procedural.generator;

import com.bridevan.orion.brush.custom.crystal.data.CrystalBrushState;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.procedural.GeometryPipeline;
import com.bridevan.orion.math.ProceduralTransform;
import com.bridevan.orion.math.shapes.CrystalShape;
import com.google.inject.Inject;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.List;

import org.bukkit.entity.Player;

public class CrystalGenerator {

    private final GeometryPipeline renderer;
    private final FaweParserService parserService;

    @Inject
    public CrystalGenerator(GeometryPipeline renderer, FaweParserService parserService) {
        this.renderer = renderer;
        this.parserService = parserService;
    }

    public void generateDirect(EditSession session, BlockVector3 target, Player player, CrystalBrushState st, Pattern overridePattern) {
        // The same padded radius is used for the shape and for renderDirect, so both work with one
        // size.
        final double baseRadius = calculateBaseRadius(st.size);
        final List<ProceduralTransform> elements = renderer.buildElements(player, st.constructMode, st.getActiveGroup(), st.size, st.scaleX, st.scaleY, st.scaleZ, st, false, false);

        final CrystalShape shape = new CrystalShape(baseRadius);
        // An override pattern supplied by the caller beats the pattern text stored on the brush.
        final Pattern finalPattern = resolveEffectivePattern(player, st.pattern, overridePattern);

        // Angle mode is passed as true only when the rotation mode is exactly ANGLE, and the
        // hollow flag comes straight from the state.
        renderer.renderDirect(session, target, player, shape, elements, baseRadius, finalPattern,
                st.hollow, st.getRotationMode() == BrushRotationMode.ANGLE, st.tool,
                st.getRotationMatrix(), false, st.anchorMode, st.anchorOffset, st.smearDepth);
    }

    /**
     * Clamps the requested size to WorldEdit's configured maxBrushRadius, then adds 4.2. With size
     * 10 and a maximum of 6 this gives 10.2, and with size 3 it gives 7.2, so the result can
     * exceed the configured maximum.
     */
    private double calculateBaseRadius(double size) {
        int maxRadius = WorldEdit.getInstance().getConfiguration().maxBrushRadius;
        return Math.min(size, maxRadius) + 4.2;
    }

    /**
     * The caller's pattern wins if it is non-null. Otherwise the player's pattern text is parsed,
     * and a null parse result falls back to the default stone block state, so rendering always
     * receives a pattern.
     */
    private Pattern resolveEffectivePattern(Player player, String patternInput, Pattern overridePattern) {
        if (overridePattern != null) return overridePattern;
        Pattern parsed = parserService.parsePattern(player, patternInput);
        return (parsed != null) ? parsed : BlockTypes.STONE.getDefaultState();
    }
}
