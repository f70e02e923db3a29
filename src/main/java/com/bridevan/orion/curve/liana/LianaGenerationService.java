package com.bridevan.orion.curve.liana;

import com.bridevan.orion.curve.CurveExecutionService;
import com.bridevan.orion.curve.CurvePathService;
import com.bridevan.orion.curve.data.CurvePoint;
import com.bridevan.orion.curve.data.LianaCommandArgs;
import com.google.inject.Inject;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.noise.PerlinNoise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;

/**
 * Generates liana vines (drooping curved arcs with hanging stems).
 *
 * <p>Path calculation and block rendering are delegated to {@link CurvePathService}
 * and {@link LianaRenderer} respectively; this service coordinates those steps
 * and implements liana-specific multi-liana path variation.
 */
public class LianaGenerationService {

    private final CurveExecutionService executionService;
    private final CurvePathService curvePathService;
    private final LianaRenderer lianaRenderer;

    @Inject
    public LianaGenerationService(CurveExecutionService executionService, CurvePathService curvePathService, LianaRenderer lianaRenderer) {
        this.executionService = executionService;
        this.curvePathService = curvePathService;
        this.lianaRenderer = lianaRenderer;
    }

    /**
     * Generates a liana along a user-selected path.
     *
     * @param player  the player who issued the command
     * @param points  the selected control points
     * @param cmdArgs parsed command arguments
     * @param session FAWE edit session
     */
    public CompletableFuture<Boolean> generateLiana(Player player, List<Vector3> points, LianaCommandArgs cmdArgs, EditSession session) {
        return this.executionService.executeAsync(player, "Liana", () -> {
            int totalBlocks = 0;

            List<List<CurvePoint>> allPaths = new ArrayList<>();
            int lianaCount = cmdArgs.lianaCount();

            // A count of 3 draws one main path with up to two branches along it, not three
            // full-length paths.
            if (lianaCount == 3) {
                // Main path with the sag negated so the curve hangs downward
                List<CurvePoint> mainPath = curvePathService.calculatePath(points, -cmdArgs.sag());
                allPaths.add(mainPath);

                // Generate 2 branches if the main path is long enough
                if (mainPath.size() > 4) {
                    ThreadLocalRandom random = ThreadLocalRandom.current();
                    
                    // Random margins of 5-10% at both ends of the main path
                    double startMargin1 = 0.05 + random.nextDouble(0.05);
                    double endMargin1 = 0.05 + random.nextDouble(0.05);
                    // Calculate exact slices to avoid overlap
                    // Slice A: [startMargin1, startMargin1 + (1.0 - startMargin1 - endMargin1) * 2/3]
                    // Slice B: [..., 1.0 - endMargin1]
                    
                    double totalSpace = 1.0 - startMargin1 - endMargin1;
                    // For example, margins of 0.05 and 0.08 give totalSpace 0.87 and a split at
                    // 0.63. Branch 1 then covers 0.05–0.63 and branch 2 covers 0.63–0.92.
                    double splitPoint = startMargin1 + (totalSpace * (2.0 / 3.0));
                    
                    double start1 = startMargin1;
                    double end1 = splitPoint;
                    // Branch 1 sags 50–60% of the main sag and branch 2 sags 25–35%. Both are
                    // negated like the main path.
                    double sags1 = -cmdArgs.sag() * (0.5 + random.nextDouble(0.1));
                    allPaths.add(generateSubPath(mainPath, start1, end1, sags1));
                    
                    // Branch 2: starts where Branch 1 ends, with a smaller sag
                    double start2 = splitPoint;
                    double end2 = 1.0 - endMargin1;
                    double sag2 = -cmdArgs.sag() * (0.25 + random.nextDouble(0.1));
                    allPaths.add(generateSubPath(mainPath, start2, end2, sag2));
                }
            } else {
                // Other counts: full-length lianas, each further one sagging less
                for (int i = 0; i < lianaCount; i++) {
                    // The first path gets the full sag, the next half, then a third, and so on. A
                    // count of zero or less produces no paths and 0 blocks.
                    double currentSag = -cmdArgs.sag() / (1.0 + i);
                    allPaths.add(curvePathService.calculatePath(points, currentSag));
                }
            }

            // Shared Perlin noise for bulge distribution
            PerlinNoise sharedNoise = new PerlinNoise();
            sharedNoise.setFrequency(0.06);

            // First pass: hanging stems for all paths
            for (List<CurvePoint> path : allPaths) {
                totalBlocks += lianaRenderer.renderStems(session, path, cmdArgs.stemPattern(), cmdArgs.tipPattern(), cmdArgs.stemLength(), sharedNoise);
            }
            
            // Second pass: Arc blocks (the ropes/vines)
            for (List<CurvePoint> path : allPaths) {
                totalBlocks += lianaRenderer.renderArc(session, path, cmdArgs.pattern());
            }

            return totalBlocks;
        });
    }

    /**
     * Generates a sub-path between segmentation ratios of a main path.
     */
    private List<CurvePoint> generateSubPath(List<CurvePoint> mainPath, double startFrac, double endFrac, double sag) {
        // Fractions become indices by truncation. For example, 201 points at 0.63 gives index 126.
        int startIndex = (int) (mainPath.size() * startFrac);
        int endIndex = (int) (mainPath.size() * endFrac);

        // Clamp indices
        startIndex = Math.max(0, Math.min(mainPath.size() - 1, startIndex));
        endIndex = Math.max(0, Math.min(mainPath.size() - 1, endIndex));

        // A collapsed slice yields an empty path, which the renderers draw as nothing.
        if (startIndex >= endIndex) {
            return new ArrayList<>();
        }

        Vector3 startPos = mainPath.get(startIndex).position();
        Vector3 endPos = mainPath.get(endIndex).position();

        // Snap to block coordinates; calculatePath centers them again
        Vector3 blockStart = Vector3.at(Math.floor(startPos.getX()), Math.floor(startPos.getY()), Math.floor(startPos.getZ()));
        Vector3 blockEnd = Vector3.at(Math.floor(endPos.getX()), Math.floor(endPos.getY()), Math.floor(endPos.getZ()));

        List<Vector3> subPoints = new ArrayList<>();
        subPoints.add(blockStart);
        subPoints.add(blockEnd);

        return curvePathService.calculatePath(subPoints, sag);
    }
}
