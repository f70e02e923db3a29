package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Purpose: splits a set of full-block members into one or more palette lines by
 *          their material suffix (e.g. "_terracotta", "_concrete").
 *
 * Algorithm:
 *   1. Partition members: FULL_BLOCK members are grouped by their palette-line suffix
 *      (using {@link MaterialBaseNameExtractor#matchPaletteLineSuffix}). Members with no
 *      recognised suffix form their own cluster keyed by the block ID. Non-FULL_BLOCK
 *      members are set aside to be added to the primary cluster.
 *   2. If only one full-block cluster exists, return it alongside the shape variants in
 *      a single {@link PaletteLineCluster}.
 *   3. If multiple full-block clusters exist, split into one {@link PaletteLineCluster}
 *      per distinct full-block cluster, with the shape variants appended to the cluster
 *      that contains the representative (or the largest cluster if none does).
 */
@Singleton
public class FullBlockPaletteLineSplitter {

    private final BlockShapeClassifier shapeClassifier;
    private final MaterialBaseNameExtractor baseNameExtractor;

    @Inject
    public FullBlockPaletteLineSplitter(BlockShapeClassifier shapeClassifier,
                                         MaterialBaseNameExtractor baseNameExtractor) {
        this.shapeClassifier = shapeClassifier;
        this.baseNameExtractor = baseNameExtractor;
    }

    /**
     * Splits {@code memberBlockTypes} into one or more palette-line clusters.
     *
     * @param memberBlockTypes    all members of the family to split
     * @param representativeBlockType the designated representative block type;
     *                                used to select the primary cluster that also
     *                                receives any shape-variant members
     * @return one or more {@link PaletteLineCluster}s; never empty
     */
    public List<PaletteLineCluster> split(Set<BlockType> memberBlockTypes,
                                          BlockType representativeBlockType) {
        // Partition into FULL_BLOCK members (grouped by palette-line suffix) and non-FULL_BLOCK members.
        Map<String, Set<BlockType>> byLine = new LinkedHashMap<>();
        // Insertion-ordered collections make the cluster order follow the iteration order of
        // memberBlockTypes.
        Set<BlockType> shapeVariantMembers = new LinkedHashSet<>();

        for (BlockType member : memberBlockTypes) {
            // classify() never returns null, so every member goes to exactly one of the two sides.
            if (shapeClassifier.classify(member) == BlockShapeCategory.FULL_BLOCK) {
                // Use a unique key for members with no recognised suffix so that unmatched
                // blocks form their own cluster instead of being grouped together.
                String key = baseNameExtractor.matchPaletteLineSuffix(member)
                        .orElseGet(() -> "unmatched:" + member.id());
                byLine.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(member);
            } else {
                shapeVariantMembers.add(member);
            }
        }

        // Reached only when no member is FULL_BLOCK, including empty input. Empty input yields one
        // cluster with no members, so the result is never empty.
        if (byLine.isEmpty()) {
            // Edge case: no full-block members — return everything as one cluster with no suffix.
            return List.of(new PaletteLineCluster(Set.copyOf(memberBlockTypes), Optional.empty()));
        }

        if (byLine.size() == 1) {
            // Single palette line: one cluster with the suffix and all members combined.
            var only = byLine.entrySet().iterator().next();
            Set<BlockType> merged = new LinkedHashSet<>(only.getValue());
            merged.addAll(shapeVariantMembers);
            // resolveSuffix turns an "unmatched:" key into an empty suffix, so a single full block
            // with no known suffix gives an empty paletteLineSuffix.
            return List.of(new PaletteLineCluster(Set.copyOf(merged), resolveSuffix(only.getKey())));
        }

        // Multiple palette lines: one cluster per distinct key.
        // The primary cluster also absorbs shape variants.
        String primaryKey = determinePrimaryKey(byLine, representativeBlockType);

        List<PaletteLineCluster> result = new ArrayList<>(byLine.size());
        for (var entry : byLine.entrySet()) {
            Set<BlockType> members = new LinkedHashSet<>(entry.getValue());
            // Keys are unique, so shape variants are added to exactly one cluster.
            if (entry.getKey().equals(primaryKey)) {
                members.addAll(shapeVariantMembers);
            }
            result.add(new PaletteLineCluster(Set.copyOf(members), resolveSuffix(entry.getKey())));
        }
        return result;
    }

    /**
     * Converts the grouping key to the {@code paletteLineSuffix} stored on the cluster.
     * Unmatched keys (generated for members with no recognised palette-line suffix) carry
     * the sentinel prefix {@code "unmatched:"} and are stored as empty optional so callers
     * receive a clean "no suffix" representation.
     */
    private Optional<String> resolveSuffix(String key) {
        // Real keys from matchPaletteLineSuffix start with "_", so they cannot be mistaken for
        // this prefix.
        return key.startsWith("unmatched:") ? Optional.empty() : Optional.of(key);
    }

    private String determinePrimaryKey(Map<String, Set<BlockType>> byLine, BlockType representativeBlockType) {
        // Find the cluster that contains the representative block type.
        for (var entry : byLine.entrySet()) {
            // A representative that is null, not a member, or not FULL_BLOCK matches no cluster
            // and falls through to the largest one.
            if (entry.getValue().contains(representativeBlockType)) {
                return entry.getKey();
            }
        }
        // Fallback: largest cluster.
        return byLine.entrySet().stream()
                .max((a, b) -> Integer.compare(a.getValue().size(), b.getValue().size()))
                .map(Map.Entry::getKey)
                .orElseThrow();
    }

    /**
     * Result of a single palette-line split.
     *
     * @param members           all block types in this palette-line cluster (full blocks +
     *                          any shape variants that were assigned to the primary cluster)
     * @param paletteLineSuffix the material suffix common to the full-block members of this
     *                          cluster (e.g. "_terracotta"), or empty if no suffix was matched
     */
    public record PaletteLineCluster(Set<BlockType> members, Optional<String> paletteLineSuffix) {}
}
