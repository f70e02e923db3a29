/*
 * Turns a map of block weights into material-family bundles. It first groups types by their
 * stripped base name, keeping first-seen order. Within each base name it splits full blocks into
 * palette lines keyed by suffix. Each resulting set becomes a bundle whose representative is its
 * heaviest member and whose weight is the members' sum.
 */
package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purpose: bundle weighted blocks into material families by base-name.
 * One bundle is returned per represented base name unless a base family must be
 * split into separate full-block palette lines.
 */
@Singleton
public class MaterialFamilyBundler {

    private final BlockShapeClassifier shapeClassifier;
    private final MaterialBaseNameExtractor baseNameExtractor;

    @Inject
    public MaterialFamilyBundler(BlockShapeClassifier shapeClassifier,
                                 MaterialBaseNameExtractor baseNameExtractor) {
        this.shapeClassifier = shapeClassifier;
        this.baseNameExtractor = baseNameExtractor;
    }

    /**
     * Bundles weighted block types into material families.
     *
     * @param weights block type weights
     * @return material families (one or more per unique base-name)
     */
    public List<MaterialFamilyBundle> bundle(Map<BlockType, Long> weights) {
        // Only the key set matters for grouping, and the weights are read again per bundle.
        Map<String, List<BlockType>> byBaseName = groupByBaseName(weights.keySet());

        List<MaterialFamilyBundle> result = new ArrayList<>();
        for (List<BlockType> baseNameGroup : byBaseName.values()) {
            result.addAll(bundleBaseNameGroup(baseNameGroup, weights));
        }
        return result;
    }

    private Map<String, List<BlockType>> groupByBaseName(Set<BlockType> types) {
        Map<String, List<BlockType>> grouped = new LinkedHashMap<>();
        for (BlockType type : types) {
            // Types sharing a base name after suffix stripping end up in one list, regardless of
            // shape.
            grouped.computeIfAbsent(baseNameExtractor.extractBaseName(type), k -> new ArrayList<>()).add(type);
        }
        return grouped;
    }

    private List<MaterialFamilyBundle> bundleBaseNameGroup(List<BlockType> baseNameGroup,
                                                           Map<BlockType, Long> weights) {
        Map<String, Set<BlockType>> byLine = new LinkedHashMap<>();
        Set<BlockType> shapeMembers = new LinkedHashSet<>();

        for (BlockType type : baseNameGroup) {
            if (shapeClassifier.classify(type) == BlockShapeCategory.FULL_BLOCK) {
                // A full block with no recognised suffix gets a key built from its own id, so it
                // forms its own line instead of merging with other unmatched blocks.
                String key = baseNameExtractor.matchPaletteLineSuffix(type)
                        .orElseGet(() -> "unmatched:" + type.id());
                byLine.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(type);
            } else {
                shapeMembers.add(type);
            }
        }

        // Here the group has no full blocks, so shapeMembers holds the whole non-empty group as
        // one bundle.
        if (byLine.isEmpty()) {
            return List.of(toBundle(shapeMembers, weights));
        }

        // With one line, shape variants join the full blocks, giving one bundle for the base name.
        if (byLine.size() == 1) {
            Set<BlockType> merged = new LinkedHashSet<>(byLine.values().iterator().next());
            merged.addAll(shapeMembers);
            return List.of(toBundle(merged, weights));
        }

        // With several lines, for example two full blocks ending in _terracotta and _concrete
        // under one base name, each line becomes its own bundle and the shape variants form one
        // more separate bundle.
        List<MaterialFamilyBundle> bundles = new ArrayList<>(byLine.size() + 1);
        for (Set<BlockType> line : byLine.values()) {
            bundles.add(toBundle(line, weights));
        }
        if (!shapeMembers.isEmpty()) {
            bundles.add(toBundle(shapeMembers, weights));
        }
        return bundles;
    }

    private MaterialFamilyBundle toBundle(Set<BlockType> members, Map<BlockType, Long> weights) {
        BlockType representative = null;
        // Starting at Long.MIN_VALUE ensures the first member becomes the representative even when
        // weights are zero or negative.
        long maxWeight = Long.MIN_VALUE;
        long totalWeight = 0;
        for (BlockType member : members) {
            // A member missing from the weights counts as 0 toward both the total and the
            // representative choice.
            long weight = weights.getOrDefault(member, 0L);
            totalWeight += weight;
            // The strict comparison means that on equal weights the member met first in iteration
            // order stays representative.
            if (weight > maxWeight) {
                maxWeight = weight;
                representative = member;
            }
        }
        return new MaterialFamilyBundle(representative, Set.copyOf(members), totalWeight);
    }

    public record MaterialFamilyBundle(BlockType representativeType,
                                       Set<BlockType> members,
                                       long totalWeight) {
    }
}
