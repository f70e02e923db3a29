package com.bridevan.orion.curve;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.regions.ConvexPolyhedralRegion;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.regions.selector.ConvexPolyhedralRegionSelector;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.Plugin;

/**
 * Shared utilities for curve-based commands.
 * Handles point extraction from WorldEdit selections and pattern parsing.
 */
public final class CurveCommandUtils {

    private static final int MIN_CONVEX_POINTS = 2;

    private CurveCommandUtils() {
        // Utility class
    }

    /**
     * Extracts control points from the current WorldEdit selection.
     *
     * @param wePlayer     the WorldEdit player
     * @param localSession the player's local session
     * @return list of control points, or null if no valid selection
     */
    public static List<Vector3> extractPoints(Player wePlayer, LocalSession localSession) {
        // Only cuboid and convex selectors yield points. Any other selector type, or a selection
        // lacking enough points, returns null.
        RegionSelector selector = localSession.getRegionSelector(wePlayer.getWorld());
        if (selector instanceof CuboidRegionSelector cuboidSelector) {
            return extractCuboidPoints(cuboidSelector);
        }
        if (selector instanceof ConvexPolyhedralRegionSelector convexSelector) {
            return extractConvexPoints(convexSelector);
        }
        return null;
    }

    /**
     * The curve runs from pos1 to pos2 in that order. An empty selector still reports (0,0,0)
     * corners, so both positions must have been set.
     */
    private static List<Vector3> extractCuboidPoints(CuboidRegionSelector cuboidSelector) {
        if (!cuboidSelector.isDefined()) {
            return null;
        }
        BlockVector3 pos1 = cuboidSelector.getIncompleteRegion().getPos1();
        BlockVector3 pos2 = cuboidSelector.getIncompleteRegion().getPos2();
        return List.of(pos1.toVector3(), pos2.toVector3());
    }

    /**
     * Points keep the order the region returns its vertices. The cast relies on a convex
     * selector's incomplete region being a ConvexPolyhedralRegion.
     */
    private static List<Vector3> extractConvexPoints(ConvexPolyhedralRegionSelector convexSelector) {
        ConvexPolyhedralRegion convexRegion = (ConvexPolyhedralRegion) convexSelector.getIncompleteRegion();
        List<Vector3> points = new ArrayList<>();
        for (BlockVector3 vertex : convexRegion.getVertices()) {
            points.add(vertex.toVector3());
        }
        if (points.size() < MIN_CONVEX_POINTS) {
            return null;
        }
        return points;
    }

    /**
     * Parses a pattern string into a WorldEdit Pattern.
     *
     * @param input   the pattern input string (e.g., "oak_wood" or "[oak_wood]")
     * @param context the parser context
     * @return the parsed pattern
     * @throws Exception if parsing fails
     */
    public static Pattern parsePattern(String input, ParserContext context) throws Exception {
        String cleanInput = sanitizePatternInput(input);
        return WorldEdit.getInstance().getPatternFactory().parseFromInput(cleanInput, context);
    }

    private static String sanitizePatternInput(String input) {
        // Removes a leading "[" and a trailing "]" independently of each other, so "[oak_wood]"
        // becomes "oak_wood".
        return input.replaceAll("^\\[|\\]$", "");
    }

    // ========================================================================
    // Execution Framework
    // ========================================================================

    /**
     * Executes curve generation logic with standardized finalization (flush queue, close session).
     *
     * @param plugin       the plugin instance
     * @param taskRunner   the task runner
     * @param future       the generation future to monitor
     * @param localSession the player's local session
     * @param editSession  the active edit session
     */
    public static void executeGeneration(Plugin plugin, TaskRunner taskRunner,
            CompletableFuture<Boolean> future, LocalSession localSession,
            EditSession editSession) {

        // Runs on whichever thread completes the future, after both normal and exceptional
        // completion. A false result still gets flushed, remembered and closed.
        future.whenComplete((success, throwable) -> {
            if (throwable != null) {
                plugin.getLogger().severe("Curve generation failed: " + throwable.getMessage());
            }

            // The queue is flushed before the session is handed to history and closed.
            flushQueueSafely(plugin, editSession);
            recordAndCloseSession(plugin, taskRunner, localSession, editSession);
        });
    }

    private static void flushQueueSafely(Plugin plugin, EditSession editSession) {
        try {
            editSession.flushQueue();
        } catch (Exception e) {
            plugin.getLogger().severe("Error flushing queue: " + e.getMessage());
        }
    }

    private static void recordAndCloseSession(Plugin plugin, TaskRunner taskRunner,
            LocalSession localSession, EditSession editSession) {
        // Remember runs on the server thread. Close sits in finally so the edit session closes
        // even if remember throws, but an exception from close itself is not caught.
        taskRunner.runSync(() -> {
            try {
                localSession.remember(editSession);
            } catch (Exception e) {
                plugin.getLogger().severe("Error remembering session: " + e.getMessage());
            } finally {
                editSession.close();
            }
        });
    }
}
