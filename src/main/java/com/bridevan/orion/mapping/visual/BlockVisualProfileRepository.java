package com.bridevan.orion.mapping.visual;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Singleton holding all block visual profiles in memory.
 * Loads profiles via {@link BlockVisualProfileLoader} and publishes them
 * as an immutable map through a volatile field.
 */
@Singleton
public class BlockVisualProfileRepository {

    private final BlockVisualProfileLoader loader;
    private final BlockItemFormAvailability itemFormAvailability;
    /**
     * Volatile so a reload is seen by readers as one reference swap. Readers get either the old
     * map or the new one, never a half-built map. Starts empty, so lookups before load() find
     * nothing.
     */
    private volatile Map<BlockType, BlockVisualProfile> profiles = Map.of();

    /**
     * Creates a new repository with dependencies injected by Guice.
     *
     * @param loader              the loader that computes profiles
     * @param itemFormAvailability checks whether a block has a renderable item form
     */
    @Inject
    public BlockVisualProfileRepository(final BlockVisualProfileLoader loader,
                                        final BlockItemFormAvailability itemFormAvailability) {
        this.loader = loader;
        this.itemFormAvailability = itemFormAvailability;
    }

    /**
     * Loads all block visual profiles from the loader and marks blocks
     * without a renderable item form as excluded.
     * Calling this again replaces the existing profiles.
     */
    public void load() {
        // Exclusions are applied before the field is assigned, so no reader ever sees loader
        // output without the item-form check.
        this.profiles = enforceItemFormAvailability(this.loader.loadProfiles());
    }

    /**
     * Iterates all loaded profiles and marks blocks that cannot render as items as excluded.
     * Blocks already excluded for another reason (TRANSPARENT, EMITS_LIGHT, etc.) retain
     * their existing reason and are not re-evaluated.
     *
     * @param source the initial profiles from the loader
     * @return an immutable copy of the profiles with item form exclusions applied
     */
    private Map<BlockType, BlockVisualProfile> enforceItemFormAvailability(
            final Map<BlockType, BlockVisualProfile> source) {
        // Presized to the source size because every source entry is copied across.
        final Map<BlockType, BlockVisualProfile> enriched = new HashMap<>(source.size());
        for (final Map.Entry<BlockType, BlockVisualProfile> entry : source.entrySet()) {
            final BlockType blockType = entry.getKey();
            final BlockVisualProfile profile = entry.getValue();
            enriched.put(blockType, this.enrichProfile(blockType, profile));
        }
        // Map.copyOf yields an unmodifiable map and throws NullPointerException if the loader
        // produced any null key or value.
        return Map.copyOf(enriched);
    }

    /**
     * Enriches a single profile by checking item form availability.
     * If the profile is not already excluded and the block cannot render as an item,
     * it is replaced with an excluded variant.
     *
     * @param blockType the block type to evaluate
     * @param profile   the initial profile
     * @return the original profile if eligible, or an excluded variant if not
     */
    private BlockVisualProfile enrichProfile(final BlockType blockType,
                                             final BlockVisualProfile profile) {
        if (!this.shouldExcludeDueToMissingItemForm(blockType, profile)) {
            return profile;
        }
        return this.createNoItemFormProfile(profile);
    }

    /**
     * Determines whether a profile should be excluded because its block
     * cannot render as an item.
     */
    private boolean shouldExcludeDueToMissingItemForm(final BlockType blockType,
                                                       final BlockVisualProfile profile) {
        // Short-circuits on already excluded profiles, so the item-form lookup is skipped and
        // their original reason survives.
        return !profile.excluded()
                && !this.itemFormAvailability.hasRenderableItemForm(blockType);
    }

    /**
     * Creates a copy of the given profile with {@code excluded} set to {@code true}
     * and the exclusion reason set to {@link VisualExclusionReason#NO_ITEM_FORM}.
     */
    private BlockVisualProfile createNoItemFormProfile(final BlockVisualProfile profile) {
        // Only the excluded flag and reason change; colors and noise score carry over unchanged.
        return new BlockVisualProfile(
                profile.blockType(),
                profile.rgbColor(),
                profile.labColor(),
                profile.hslColor(),
                profile.noiseScore(),
                true,  // excluded
                VisualExclusionReason.NO_ITEM_FORM);
    }

    /**
     * Returns the visual profile for a block type.
     *
     * @param blockType the block type to look up
     * @return the profile, or empty if no profile exists for the given block type
     */
    public Optional<BlockVisualProfile> getProfile(final BlockType blockType) {
        return Optional.ofNullable(this.profiles.get(blockType));
    }

    /**
     * Returns all loaded block visual profiles.
     *
     * @return unmodifiable collection of all profiles
     */
    public Collection<BlockVisualProfile> getAllProfiles() {
        // This is a view of the map current at call time. A later load() swaps the field, so the
        // returned collection keeps showing the old profiles.
        return this.profiles.values();
    }
}
