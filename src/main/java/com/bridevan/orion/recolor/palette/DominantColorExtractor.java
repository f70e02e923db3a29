/*
 * Groups a weighted block inventory into a few perceptual colour clusters. The public extract call
 * keeps only blocks that have a profile not marked excluded, hands them to the material-family
 * bundler, then clusters the bundles heaviest first by Delta-E 76 distance to each cluster's
 * leader colour. It then caps the cluster count by folding the lightest clusters into the nearest
 * kept ones, and turns each survivor into a DominantColorGroup carrying its share of the eligible
 * weight. All cluster state is local to one call, so the singleton keeps nothing between calls.
 */
package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.BlockVisualProfile;
import com.bridevan.orion.mapping.visual.BlockVisualProfileRepository;
import com.bridevan.orion.mapping.visual.LabColor;
import com.bridevan.orion.recolor.shape.MaterialFamilyBundler;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Extracts dominant color groups from a weighted block inventory by clustering
 * block visual profiles that are perceptually similar.
 *
 * <p>This classifier is independent from the target palette used by the recolor:
 * it looks at the selection's own colors, groups them with an adjustable
 * Delta-E 76 threshold, and returns only a limited number of groups.
 */
@Singleton
public class DominantColorExtractor {

    /**
     * Delta-E 76 radius around a cluster leader; a bundle joins only when its distance is strictly
     * below this value.
     */
    private static final double DEFAULT_CLUSTER_THRESHOLD = 18.0;
    private static final int DEFAULT_MAX_GROUPS = 5;

    private final BlockVisualProfileRepository profileRepository;
    private final MaterialFamilyBundler materialFamilyBundler;

    @Inject
    public DominantColorExtractor(BlockVisualProfileRepository profileRepository,
                                  MaterialFamilyBundler materialFamilyBundler) {
        this.profileRepository = profileRepository;
        this.materialFamilyBundler = materialFamilyBundler;
    }

    public List<DominantColorGroup> extract(Map<BlockType, Long> weightedBlockCounts) {
        return extract(weightedBlockCounts, DEFAULT_CLUSTER_THRESHOLD, DEFAULT_MAX_GROUPS);
    }

    public List<DominantColorGroup> extract(Map<BlockType, Long> weightedBlockCounts,
                                             double clusterThreshold,
                                             int maxGroups) {
        // Filtering happens first so that both the bundler and the weight total see only profiled,
        // non-excluded blocks; if nothing survives, the bundler is never called.
        Map<BlockType, Long> eligibleWeights = collectEligibleWeights(weightedBlockCounts);
        if (eligibleWeights.isEmpty()) {
            return List.of();
        }

        List<MaterialFamilyBundler.MaterialFamilyBundle> bundles =
            materialFamilyBundler.bundle(eligibleWeights);

        List<MutableCluster> clusters = buildClusters(bundles, clusterThreshold);
        List<MutableCluster> limited = limitGroups(clusters, maxGroups);

        // The denominator is the eligible weight, not the clustered weight, so a bundle dropped
        // later for lacking a representative profile still counts here and the fractions can then
        // sum to less than 1.
        long totalWeight = eligibleWeights.values().stream().mapToLong(Long::longValue).sum();
        return limited.stream()
            .map(cluster -> toGroup(cluster, totalWeight))
            .toList();
    }

    private Map<BlockType, Long> collectEligibleWeights(Map<BlockType, Long> weightedBlockCounts) {
        Map<BlockType, Long> result = new LinkedHashMap<>(weightedBlockCounts.size());
        for (Map.Entry<BlockType, Long> entry : weightedBlockCounts.entrySet()) {
            profileRepository.getProfile(entry.getKey())
                .filter(profile -> !profile.excluded())
                .ifPresent(profile -> result.put(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    private List<MutableCluster> buildClusters(List<MaterialFamilyBundler.MaterialFamilyBundle> bundles,
                                                double threshold) {
        // Heaviest-first order makes each cluster's first bundle its heaviest, and that leader's
        // colour is never updated, so which bundles end up together depends on this order.
        List<BundleWithColor> sortedByWeight = bundles.stream()
            .map(this::toBundleWithColor)
            .filter(Objects::nonNull)
            .sorted(Comparator.comparingLong((BundleWithColor b) -> b.bundle().totalWeight()).reversed())
            .toList();

        List<MutableCluster> clusters = new ArrayList<>();
        for (BundleWithColor candidate : sortedByWeight) {
            // Example with threshold 18: if two clusters lie at distances 10 and 15, the bundle
            // joins the one at 10; if both are 20 or more away, it starts a new cluster.
            MutableCluster nearest = findNearestCluster(clusters, candidate.labColor(), threshold);
            if (nearest == null) {
                clusters.add(new MutableCluster(candidate));
                continue;
            }
            nearest.addBundle(candidate);
        }
        return clusters;
    }

    private BundleWithColor toBundleWithColor(MaterialFamilyBundler.MaterialFamilyBundle bundle) {
        // A bundle whose representative type has no profile yields null and is dropped by the
        // caller's nonNull filter, together with its weight.
        return profileRepository.getProfile(bundle.representativeType())
            .map(profile -> new BundleWithColor(bundle, profile))
            .orElse(null);
    }

    private MutableCluster findNearestCluster(List<MutableCluster> clusters, LabColor color, double threshold) {
        MutableCluster nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (MutableCluster cluster : clusters) {
            double distance = cluster.representativeProfile.labColor().deltaE76(color);
            // The strict comparison means that on a tie the earlier cluster wins, and earlier
            // clusters have heavier leaders.
            if (distance < threshold && distance < nearestDistance) {
                nearestDistance = distance;
                nearest = cluster;
            }
        }
        return nearest;
    }

    private List<MutableCluster> limitGroups(List<MutableCluster> clusters, int maxGroups) {
        // A zero or negative limit yields no groups at all, even when clusters exist.
        if (maxGroups <= 0) {
            return List.of();
        }
        if (clusters.size() <= maxGroups) {
            return clusters.stream()
                .sorted(Comparator.comparingLong((MutableCluster c) -> c.totalCount).reversed())
                .toList();
        }

        List<MutableCluster> sortedByWeight = clusters.stream()
            .sorted(Comparator.comparingLong((MutableCluster c) -> c.totalCount).reversed())
            .toList();
        // Example: with 7 clusters and a limit of 5, the 5 heaviest are kept and the 2 lightest
        // are merged into whichever kept leader colour is nearest, with no threshold, so no weight
        // is lost.
        List<MutableCluster> kept = new ArrayList<>(sortedByWeight.subList(0, maxGroups));
        List<MutableCluster> overflow = sortedByWeight.subList(maxGroups, sortedByWeight.size());

        for (MutableCluster orphan : overflow) {
            // Here kept holds at least one cluster, because the limit is positive and smaller than
            // the cluster count.
            MutableCluster closest = findClosestClusterUnconditional(kept, orphan.representativeProfile.labColor());
            closest.absorb(orphan);
        }

        // The list is sorted again because absorbing overflow can raise a lighter kept cluster
        // above a heavier one.
        return kept.stream()
            .sorted(Comparator.comparingLong((MutableCluster c) -> c.totalCount).reversed())
            .toList();
    }

    private MutableCluster findClosestClusterUnconditional(List<MutableCluster> kept, LabColor color) {
        MutableCluster closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (MutableCluster cluster : kept) {
            double distance = cluster.representativeProfile.labColor().deltaE76(color);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = cluster;
            }
        }
        return closest;
    }

    private DominantColorGroup toGroup(MutableCluster cluster, long totalWeight) {
        // The zero check covers inventories whose eligible weights are all zero, which would
        // otherwise give NaN fractions.
        double fraction = totalWeight == 0 ? 0.0 : (double) cluster.totalCount / totalWeight;
        return new DominantColorGroup(
            cluster.representativeProfile.labColor(),
            cluster.representativeProfile.hslColor(),
            cluster.representativeType,
            cluster.totalCount,
            fraction,
            Set.copyOf(cluster.members)
        );
    }

    private record BundleWithColor(MaterialFamilyBundler.MaterialFamilyBundle bundle,
                                   BlockVisualProfile representativeProfile) {
        LabColor labColor() {
            return representativeProfile.labColor();
        }
    }

    /**
     * Leader fields are fixed when the cluster is built, while members and totalCount only grow
     * through addBundle and absorb.
     */
    private static final class MutableCluster {

        private final BlockVisualProfile representativeProfile;
        private final BlockType representativeType;
        private final Set<BlockType> members = new HashSet<>();
        private long totalCount;

        private MutableCluster(BundleWithColor leader) {
            this.representativeProfile = leader.representativeProfile();
            this.representativeType = leader.bundle().representativeType();
            this.members.addAll(leader.bundle().members());
            this.totalCount = leader.bundle().totalWeight();
        }

        private void addBundle(BundleWithColor member) {
            this.members.addAll(member.bundle().members());
            this.totalCount += member.bundle().totalWeight();
        }

        /**
         * A merged cluster gives up its members and count, but this cluster keeps its own
         * representative colour and type.
         */
        private void absorb(MutableCluster other) {
            this.members.addAll(other.members);
            this.totalCount += other.totalCount;
        }
    }
}
