/*
 * Chooses which block type should replace an existing block when it is recolored to a desired
 * material, keeping the existing block's shape. It first accepts the desired material as is when
 * the old block is a full block or both are already the same shape. Otherwise it tries
 * shape-suffixed ids built from the desired material's name. As a last resort it asks the color
 * finder for the nearest block among all blocks of the old shape.
 */
package com.bridevan.orion.recolor.shape;

import com.bridevan.orion.mapping.visual.NearestBlockByColorFinder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.List;
import java.util.Optional;

@Singleton
public class ShapeAwareVariantResolver {

    private final BlockShapeClassifier classifier;
    private final MaterialBaseNameExtractor nameExtractor;
    private final ShapeSuffixCandidateGenerator candidateGenerator;
    private final NearestBlockByColorFinder nearestBlockByColorFinder;

    @Inject
    public ShapeAwareVariantResolver(BlockShapeClassifier classifier, MaterialBaseNameExtractor nameExtractor,
                                     ShapeSuffixCandidateGenerator candidateGenerator, NearestBlockByColorFinder nearestBlockByColorFinder) {
        this.classifier = classifier;
        this.nameExtractor = nameExtractor;
        this.candidateGenerator = candidateGenerator;
        this.nearestBlockByColorFinder = nearestBlockByColorFinder;
    }

    public Optional<BlockType> resolve(BlockStateHolder<?> oldBlock, BlockType desiredMaterial) {
        BlockShapeCategory category = classifier.classify(oldBlock);
        if (isDirectMatch(category, desiredMaterial)) {
            return Optional.of(desiredMaterial);
        }
        // The color fallback runs only if no suffix candidate was accepted.
        return findVariantBySuffix(category, desiredMaterial).or(() -> findFallbackByColor(category, desiredMaterial));
    }

    private boolean isDirectMatch(BlockShapeCategory targetCategory, BlockType desiredMaterial) {
        // A full-block original takes the desired material unchanged, whatever the desired
        // material's own shape.
        return targetCategory == BlockShapeCategory.FULL_BLOCK || classifier.classify(desiredMaterial) == targetCategory;
    }

    private Optional<BlockType> findVariantBySuffix(BlockShapeCategory category, BlockType desiredMaterial) {
        String namespace = nameExtractor.extractNamespace(desiredMaterial);
        String baseName = nameExtractor.extractBaseName(desiredMaterial);
        // Example: an old stairs block with stone as the desired material gives one candidate, the
        // namespace prefix followed by stone_stairs.
        List<String> candidates = candidateGenerator.generateCandidates(category, namespace, baseName);
        for (String candidateId : candidates) {
            Optional<BlockType> validCandidate = resolveValidCandidate(candidateId, category);
            if (validCandidate.isPresent()) {
                return validCandidate;
            }
        }
        return Optional.empty();
    }

    private Optional<BlockType> resolveValidCandidate(String candidateId, BlockShapeCategory expectedCategory) {
        BlockType candidate = BlockTypes.get(candidateId);
        // The id must exist and also classify as the expected shape, so an id whose shape
        // disagrees with the classifier is rejected.
        if (candidate != null && classifier.classify(candidate) == expectedCategory) {
            return Optional.of(candidate);
        }
        return Optional.empty();
    }

    private Optional<BlockType> findFallbackByColor(BlockShapeCategory category, BlockType desiredMaterial) {
        // The search is limited to blocks of the same category, so any block it returns keeps the
        // old block's shape.
        return nearestBlockByColorFinder.findNearest(desiredMaterial, classifier.getBlocksInCategory(category));
    }
}
