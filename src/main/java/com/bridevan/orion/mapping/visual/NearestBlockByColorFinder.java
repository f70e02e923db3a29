package com.bridevan.orion.mapping.visual;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Collection;
import java.util.Optional;

/**
 * Finds the block visually closest to a target block using CIE L*a*b* distance.
 * Skips blocks whose profiles are marked as excluded.
 */
@Singleton
public class NearestBlockByColorFinder {

    private final BlockVisualProfileRepository repository;

    /**
     * Creates a new finder with the profile repository injected by Guice.
     *
     * @param repository the repository containing block visual profiles
     */
    @Inject
    public NearestBlockByColorFinder(final BlockVisualProfileRepository repository) {
        this.repository = repository;
    }

    /**
     * Finds the nearest block to the target block from the given candidate list
     * by CIE L*a*b* Delta E distance.
     * Candidates without a profile or marked as excluded are skipped.
     *
     * @param target     the target block to find a match for
     * @param candidates the list of candidate blocks to search
     * @return the nearest block, or empty if no valid candidates exist
     */
    public Optional<BlockType> findNearest(final BlockType target,
                                            final Collection<BlockType> candidates) {
        // A target with no profile gives empty without scanning. The target's own excluded flag is
        // not checked.
        return this.repository.getProfile(target)
                .flatMap(targetProfile -> this.findNearest(targetProfile.labColor(), candidates));
    }

    /**
     * Finds the nearest block to the target lab color from the given candidate list
     * by CIE L*a*b* Delta E distance.
     *
     * @param target     the target lab color to find a match for
     * @param candidates the list of candidate blocks to search
     * @return the nearest block, or empty if no valid candidates exist
     */
    public Optional<BlockType> findNearest(final LabColor target,
                                            final Collection<BlockType> candidates) {
        BlockType nearest = null;
        // Starts at MAX_VALUE so the first eligible candidate with a finite distance always
        // becomes the current best.
        double minDeltaE = Double.MAX_VALUE;

        for (final BlockType candidate : candidates) {
            final Optional<BlockVisualProfile> profile = this.findEligibleProfile(candidate);
            if (profile.isEmpty()) {
                continue;
            }

            final double deltaE = target.deltaE76(profile.get().labColor());
            // Strict less-than keeps the earliest candidate on ties, so equal distances resolve by
            // collection order. A candidate identical to the target has distance 0.
            if (deltaE < minDeltaE) {
                minDeltaE = deltaE;
                nearest = candidate;
            }
        }

        // Null only when no candidate was eligible, including an empty collection.
        return Optional.ofNullable(nearest);
    }

    /**
     * Retrieves the profile for a candidate block if it exists and is not excluded.
     *
     * @param candidate the block type to look up (may be null)
     * @return the eligible profile, or empty if the candidate is null, has no
     *         profile, or is excluded
     */
    private Optional<BlockVisualProfile> findEligibleProfile(final BlockType candidate) {
        // Null entries are skipped here rather than passed to the repository lookup.
        if (candidate == null) {
            return Optional.empty();
        }
        return this.repository.getProfile(candidate)
                .filter(profile -> !profile.excluded());
    }
}
