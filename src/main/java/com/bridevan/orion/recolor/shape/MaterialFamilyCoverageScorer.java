/*
 * Measures how completely a material's family of shaped variants exists in the block registry. It
 * takes the anchor block's namespace and base name, asks the suffix generator for candidate ids
 * for each requested shape, and looks each id up with BlockTypes.get. The result holds the count
 * of covered shapes, the count of applicable shapes, their ratio and the block type found for each
 * covered shape.
 */
package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class MaterialFamilyCoverageScorer {

    private final MaterialBaseNameExtractor baseNameExtractor;
    private final ShapeSuffixCandidateGenerator suffixGenerator;

    @Inject
    public MaterialFamilyCoverageScorer(MaterialBaseNameExtractor baseNameExtractor, ShapeSuffixCandidateGenerator suffixGenerator) {
        this.baseNameExtractor = baseNameExtractor;
        this.suffixGenerator = suffixGenerator;
    }

    /**
     * A shape counts as applicable only if the generator returns at least one candidate id for it.
     * It counts as covered once one of those ids exists in the registry. FULL_BLOCK is skipped
     * because the anchor already fills that shape.
     */
    public CoverageResult score(BlockType anchor, Set<BlockShapeCategory> requiredShapes) {
        String namespace = baseNameExtractor.extractNamespace(anchor);
        String baseName = baseNameExtractor.extractBaseName(anchor);
        int applicable = 0;
        int covered = 0;
        Map<BlockShapeCategory, BlockType> resolvedVariants = new EnumMap<>(BlockShapeCategory.class);

        for (BlockShapeCategory shape : requiredShapes) {
            if (shape == BlockShapeCategory.FULL_BLOCK) {
                continue;
            }
            List<String> candidateIds = suffixGenerator.generateCandidates(shape, namespace, baseName);
            if (candidateIds.isEmpty()) {
                continue;
            }
            applicable++;
            for (String id : candidateIds) {
                // The first candidate that resolves is used and the rest are skipped, so each
                // shape is covered at most once.
                BlockType resolved = BlockTypes.get(id);
                if (resolved != null) {
                    covered++;
                    resolvedVariants.put(shape, resolved);
                    break;
                }
            }
        }
        // Example: 3 applicable shapes with 2 resolved give 2/3 ≈ 0.667. With no applicable shapes
        // the ratio is 1.0, which matches isFullCoverage returning true.
        double ratio = (applicable == 0) ? 1.0 : (double) covered / applicable;
        return new CoverageResult(covered, applicable, ratio, resolvedVariants);
    }

    public record CoverageResult(int covered, int applicable, double ratio, Map<BlockShapeCategory, BlockType> resolvedVariants) {
        public boolean isFullCoverage() {
            return applicable == 0 || covered == applicable;
        }
    }
}
