/*
 * Coordinates procedural shape rendering into a WorldEdit EditSession. buildElements passes its
 * arguments to ProceduralElementBuilder, and renderDirect takes those elements through rotation
 * setup, bounds calculation, geometry computation, optional hollowing, anchor lookup and block
 * writing, in that order. One ProceduralProcessor per render carries the computed geometry between
 * these steps, so hollowing and the surface anchor are taken from it after computeGeometry and
 * before flushToSession. Renders above the radius cap return early, and exceptions are printed
 * rather than passed to the caller.
 */
package com.bridevan.orion.brush.procedural;

import com.bridevan.orion.brush.data.capabilities.ConstructTransformable;
import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.math.ProceduralTransform;
import com.bridevan.orion.math.SDF;
import com.bridevan.orion.math.TransformMathUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

@Singleton
public class GeometryPipeline {

    /**
     * A radius of 150.0 still renders, while 150.5 returns without touching the session.
     */
    private static final double MAX_SAFE_RENDER_RADIUS = 150.0;

    private final ProceduralElementBuilder elementBuilder;
    private final AsyncExecutor asyncExecutor;

    @Inject
    public GeometryPipeline(ProceduralElementBuilder elementBuilder, AsyncExecutor asyncExecutor) {
        this.elementBuilder = elementBuilder;
        this.asyncExecutor = asyncExecutor;
    }

    public List<ProceduralTransform> buildElements(
            Player player,
            boolean constructMode,
            String activeGroup,
            double radius,
            double scaleX,
            double scaleY,
            double scaleZ,
            ConstructTransformable transformable,
            boolean multiplyByGlobalScale,
            boolean useRandomSeed) {
        return elementBuilder.buildElements(player, constructMode, activeGroup, radius, scaleX, scaleY, scaleZ, transformable, multiplyByGlobalScale, useRandomSeed);
    }

    public void renderDirect(
            EditSession session,
            BlockVector3 target,
            Player player,
            SDF shapeStrategy,
            List<ProceduralTransform> elements,
            double radius,
            Pattern finalPattern,
            boolean isHollow,
            boolean angleMode,
            Material tool,
            double[] rotMatrix,
            boolean swapDefaultYZ,
            String anchorMode,
            int anchorOffset,
            int smearDepth) {
        try {
            if (radius > MAX_SAFE_RENDER_RADIUS) {
                return;
            }

            // Rotation comes from the player's current yaw and pitch plus angleMode and rotMatrix;
            // the same context feeds both the bounds and the processor.
            TransformMathUtils.TransformContext ctx = TransformMathUtils.calculateRotation(
                    player.getLocation().getYaw(),
                    player.getLocation().getPitch(),
                    angleMode,
                    rotMatrix
            );

            ProceduralProcessor processor = executeGeometryProcessing(
                    elements,
                    ctx,
                    shapeStrategy,
                    radius,
                    isHollow,
                    angleMode,
                    swapDefaultYZ
            );

            BlockVector3 anchor = resolveAnchorOffset(player, processor, anchorMode, anchorOffset, radius);
            // Outside surface mode the anchor is zero, so the target itself is the origin.
            BlockVector3 finalOrigin = target.add(anchor);

            processor.flushToSession(session, finalPattern, finalOrigin, smearDepth);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProceduralProcessor executeGeometryProcessing(
            List<ProceduralTransform> elements,
            TransformMathUtils.TransformContext ctx,
            SDF shapeStrategy,
            double radius,
            boolean isHollow,
            boolean angleMode,
            boolean swapDefaultYZ) {

        // The region is built from the same elements, context and flags that are then given to the
        // processor.
        CuboidRegion region = ProceduralProcessor.calculateBounds(
                elements, ctx, radius, angleMode, swapDefaultYZ);

        ProceduralProcessor processor = new ProceduralProcessor(
                region, elements, ctx, shapeStrategy, angleMode, swapDefaultYZ, asyncExecutor);

        processor.computeGeometry();

        if (isHollow) {
            processor.applyHollow();
        }

        return processor;
    }

    private BlockVector3 resolveAnchorOffset(
            Player player,
            ProceduralProcessor processor,
            String anchorMode,
            int anchorOffset,
            double radius) {

        // Only "surface", in any case, enables anchoring; null or any other mode yields no offset.
        if (!"surface".equalsIgnoreCase(anchorMode)) {
            return BlockVector3.ZERO;
        }

        Vector direction = player.getLocation().getDirection().normalize();
        return processor.calculateSurfaceAnchor(direction, anchorOffset, radius);
    }
}
