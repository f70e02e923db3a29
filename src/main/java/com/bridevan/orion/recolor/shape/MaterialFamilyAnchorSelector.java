package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Purpose: Selects the anchor block for a palette-line cluster.
 *
 * <p>The anchor is the candidate block with the highest shape coverage across the required
 * shape categories present in the cluster's member set. Full coverage short-circuits early so
 * later-ranked (less color-similar) candidates are not needed.
 *
 * <p>Input contract: {@code colorSortedCandidates} must already be ordered most-color-similar
 * first. Ties on coverage are broken by color order: the first (most color-similar) candidate wins.
 */
@Singleton
public class MaterialFamilyAnchorSelector {

    private final BlockShapeClassifier shapeClassifier;
    private final MaterialFamilyCoverageScorer coverageScorer;

    @Inject
    public MaterialFamilyAnchorSelector(BlockShapeClassifier shapeClassifier,
                                         MaterialFamilyCoverageScorer coverageScorer) {
        this.shapeClassifier = shapeClassifier;
        this.coverageScorer = coverageScorer;
    }

    /**
     * Selects the best-coverage anchor for the cluster.
     *
     * @param memberBlockTypes     all members of the cluster (used to derive required shape set)
     * @param colorSortedCandidates candidates ordered most-color-similar first
     * @return the anchor block type and its coverage result; both are null if there are no candidates
     */
    public AnchorSelection selectAnchor(Set<BlockType> memberBlockTypes,
                                        List<BlockType> colorSortedCandidates) {
        // Derive the set of shape categories present in the members.
        // LOG is excluded from required coverage.
        Set<BlockShapeCategory> requiredShapes = memberBlockTypes.stream()
                .map(shapeClassifier::classify)
                .filter(cat -> cat != BlockShapeCategory.LOG)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(BlockShapeCategory.class)));

        // Both stay null when colorSortedCandidates is empty, and the selection below then carries
        // two nulls.
        BlockType bestCandidate = null;
        MaterialFamilyCoverageScorer.CoverageResult bestResult = null;

        // The scorer is called at most once per candidate, in the given order, and never again
        // after a full-coverage result.
        for (BlockType candidate : colorSortedCandidates) {
            MaterialFamilyCoverageScorer.CoverageResult result =
                    coverageScorer.score(candidate, requiredShapes);

            // Strictly greater coverage wins; candidates arrive most-color-similar first,
            // so ties lose to earlier (more color-similar) candidates.
            if (bestResult == null || result.covered() > bestResult.covered()) {
                bestCandidate = candidate;
                bestResult = result;
            }

            // Full coverage: no later candidate can strictly beat this one — stop early.
            if (result.isFullCoverage()) {
                break;
            }
        }

        return new AnchorSelection(bestCandidate, bestResult);
    }

    /**
     * Result of anchor selection.
     *
     * @param anchorType the block type chosen as anchor
     * @param coverage   the coverage score for the chosen anchor
     */
    public record AnchorSelection(BlockType anchorType,
                                  MaterialFamilyCoverageScorer.CoverageResult coverage) {}
}
