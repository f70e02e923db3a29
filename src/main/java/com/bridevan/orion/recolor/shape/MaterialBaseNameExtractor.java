package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

/**
 * Purpose: derive a material base name from block type id.
 */
@Singleton
public class MaterialBaseNameExtractor {

    /**
     * Full-block material suffixes used as palette-line keys.
     */
    private static final String[] FULL_BLOCK_SUFFIXES = {
        "_concrete_powder", "_stained_glass_pane", "_stained_glass",
        "_terracotta", "_concrete", "_planks", "_wool", "_carpet", "_bricks", "_block"
    };

    /**
     * Full-block suffixes sorted longest first, so e.g. "_stained_glass_pane" wins over
     * "_stained_glass". Used by {@link #matchPaletteLineSuffix}.
     */
    private static final String[] SORTED_FULL_BLOCK_SUFFIXES = java.util.Arrays.stream(FULL_BLOCK_SUFFIXES)
            .sorted(java.util.Comparator.comparingInt(String::length).reversed())
            .toArray(String[]::new);

    private final String[] knownSuffixes;

    @Inject
    public MaterialBaseNameExtractor(ShapeSuffixCandidateGenerator suffixGenerator) {
        // The LinkedHashSet drops suffixes present in both sources. List.sort is stable, so among
        // equal-length suffixes the full-block ones stay first.
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        merged.addAll(List.of(FULL_BLOCK_SUFFIXES));
        merged.addAll(suffixGenerator.getAllSuffixes());

        List<String> sorted = new ArrayList<>(merged);
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        this.knownSuffixes = sorted.toArray(String[]::new);
    }

    /**
     * Extracts the base name used to match shape variants and materials by stripping
     * the longest known suffix from the block name.
     */
    public String extractBaseName(BlockType type) {
        String name = extractName(type);
        for (String suffix : knownSuffixes) {
            // Requiring the name to be strictly longer leaves a non-empty base, e.g. "white_wool"
            // gives "white", and a name equal to a suffix is returned unchanged.
            if (name.length() > suffix.length() && name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    public String extractNamespace(BlockType type) {
        String id = type.id();
        int colon = id.indexOf(':');
        // The result keeps the colon, e.g. "minecraft:oak_planks" gives "minecraft:". An id
        // without a colon is reported as "minecraft:".
        return colon >= 0 ? id.substring(0, colon + 1) : "minecraft:";
    }

    private String extractName(BlockType type) {
        String id = type.id();
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /**
     * Matches a full-block type's name against the known full-block material suffixes
     * (sorted longest-first so "_stained_glass_pane" wins over "_stained_glass") and returns
     * the matched suffix as a palette-line key. Used by {@link FullBlockPaletteLineSplitter}.
     *
     * @return the matched suffix string including its leading underscore, or empty if no known
     *         suffix matches
     */
    public Optional<String> matchPaletteLineSuffix(BlockType type) {
        String name = extractName(type);
        // SORTED_FULL_BLOCK_SUFFIXES is pre-sorted (longest first) at class-load time, so no per-call sort needed.
        for (String suffix : SORTED_FULL_BLOCK_SUFFIXES) {
            // Returns the suffix itself rather than the base, e.g. "minecraft:white_terracotta"
            // gives "_terracotta".
            if (name.length() > suffix.length() && name.endsWith(suffix)) {
                return Optional.of(suffix);
            }
        }
        return Optional.empty();
    }
}
