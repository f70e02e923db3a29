package com.bridevan.orion.curve.liana;

import com.bridevan.orion.curve.data.CurvePoint;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector2;
import com.sk89q.worldedit.math.noise.PerlinNoise;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders liana backbone arcs and vertically hanging stems.
 *
 * <p>The backbone is placed block by block along the curve.
 * Stems hang straight down from path points selected by Perlin noise.
 *
 * @see LianaGenerationService for path calculation and orchestration
 */
@Singleton
public class LianaRenderer {

    /**
     * Places backbone blocks along the curve, skipping consecutive duplicate block positions.
     *
     * @return number of blocks placed
     */
    public int renderArc(EditSession session, List<CurvePoint> path, Pattern pattern) {
        int count = 0;
        BlockVector3 lastPlaced = null;

        for (CurvePoint point : path) {
            BlockVector3 bPos = point.position().toBlockPoint();

            // Only consecutive repeats are skipped. A block reached again later is set again and
            // can be counted twice.
            if (bPos.equals(lastPlaced)) continue;

            if (session.setBlock(bPos, pattern)) count++;
            // This updates even when setBlock reports no change, such as a masked non-air block,
            // so the repeat is still skipped.
            lastPlaced = bPos;
        }
        return count;
    }

    /**
     * Grows stems hanging straight down from the path points.
     * Seeds are selected by Perlin noise, which also scales each stem's length
     * up to {@code maxStemLength}.
     *
     * @return number of blocks placed
     */
    public int renderStems(
            EditSession session,
            List<CurvePoint> path,
            Pattern stemPattern,
            Pattern tipPattern,
            int maxStemLength,
            PerlinNoise perlin
    ) {
        // A zero or negative maximum places nothing.
        if (maxStemLength <= 0) return 0;

        // Map to store the highest priority pattern for each position
        Map<BlockVector3, Pattern> stemMap = new HashMap<>();

        for (CurvePoint point : path) {
            BlockVector3 bPos = point.position().toBlockPoint();

            float noise = perlin.noise(Vector2.at(bPos.getX(), bPos.getZ()));
            // Scale noise to 0..1
            float normalized = (noise + 1f) / 2f;
            // Cube the value so high values, and thus stems, become rarer
            normalized = (float) Math.pow(normalized, 3.0);

            // The cubed value exceeds 0.3 only when the scaled noise is above about 0.669.
            if (normalized > 0.3f) {
                // Per-column length scales with the noise value, capped at the maximum
                int stemLength = Math.max(1, (int) (normalized * maxStemLength));
                stemLength = Math.min(stemLength, maxStemLength);

                for (int y = 1; y <= stemLength; y++) {
                    BlockVector3 stemPos = BlockVector3.at(bPos.getX(), bPos.getY() - y, bPos.getZ());
                    // Bottom 2 blocks of a hanging vine are tips
                    boolean isTip = tipPattern != null && (stemLength - y) < 2;
                    
                    if (isTip) {
                        stemMap.put(stemPos, tipPattern); // Tips always win over stems
                    } else {
                        stemMap.putIfAbsent(stemPos, stemPattern); // Stems only fill gaps, never overwrite tips
                    }
                }
            }
        }

        int count = 0;
        for (Map.Entry<BlockVector3, Pattern> entry : stemMap.entrySet()) {
            if (session.setBlock(entry.getKey(), entry.getValue())) {
                count++;
            }
        }

        return count;
    }
}
