/*
 * Defines named flower colour sets and turns them into grass, flower and tall-grass block lists.
 * Each constant holds its flower entries and a flag for whether grass is generated. getPaletteSet
 * builds and caches a palette set per constant. fromInput maps one token, either a 1-based index
 * or a constant name, to a constant, and fromInputCombined merges several comma-separated tokens
 * into a new, uncached palette set. RANDOM pools the flowers of every colour set except GREEN,
 * BROWN and RANDOM.
 */
package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.pattern.util.WeightedPalette;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public enum FlowerPreset {
    // Sets with flowers
    BLUE(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.BLUE_ORCHID.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.CORNFLOWER.getDefaultState(), 1)
    ), true),

    BLUE2(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.CORNFLOWER.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.PITCHER_PLANT.getDefaultState(), 1, true)
    ), true),

    RED(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.POPPY.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.RED_TULIP.getDefaultState(), 1)
    ), true),

    PINK(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.PINK_TULIP.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.ALLIUM.getDefaultState(), 1)
    ), true),

    ORANGE(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.ORANGE_TULIP.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.TORCHFLOWER.getDefaultState(), 1)
    ), true),

    YELLOW(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.SUNFLOWER.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.DANDELION.getDefaultState(), 1)
    ), true),

    /**
     * Grass-only set: the empty flower list leaves only the grass and tall-grass lists filled.
     */
    GREEN(List.of(), true),

    WHITE(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.OXEYE_DAISY.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.AZURE_BLUET.getDefaultState(), 1)
    ), true),

    WHITE2(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.WHITE_TULIP.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.LILY_OF_THE_VALLEY.getDefaultState(), 1)
    ), true),

    /**
     * The only constant with generateGrass false. Naming it in a combined input turns off grass
     * for the whole combination.
     */
    BROWN(List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.DEAD_BUSH.getDefaultState(), 1)
    ), false),

    /**
     * The null flower list is handled by the RANDOM branch and by the null guard in getPaletteSet.
     */
    RANDOM(null, true);

    // Base vegetation for the generate grass logic
    private static final List<WeightedPalette.WeightedBlock> BASE_GRASS = List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.SHORT_GRASS.getDefaultState(), 70),
            new WeightedPalette.WeightedBlock(BlockTypes.FERN.getDefaultState(), 30)
    );

    private static final List<WeightedPalette.WeightedBlock> BASE_TALL_GRASS = List.of(
            new WeightedPalette.WeightedBlock(BlockTypes.TALL_GRASS.getDefaultState(), 1),
            new WeightedPalette.WeightedBlock(BlockTypes.LARGE_FERN.getDefaultState(), 1)
    );

    private final List<WeightedPalette.WeightedBlock> flowerBlocks;
    private final boolean generateGrass;

    // This field will auto-initialise the first time the palette is needed
    private PaletteSet cachedPaletteSet;

    FlowerPreset(List<WeightedPalette.WeightedBlock> flowerBlocks, boolean generateGrass) {
        this.flowerBlocks = flowerBlocks;
        this.generateGrass = generateGrass;
    }

    public List<WeightedPalette.WeightedBlock> getFlowerBlocks() {
        return flowerBlocks;
    }

    /**
     * Synchronized so that concurrent first calls on the same constant build the palette set only
     * once. The lock is per constant.
     */
    public synchronized PaletteSet getPaletteSet() {
        // Generate and cache the palette only on the very first request
        if (cachedPaletteSet == null) {
            // RANDOM always gets both grass lists, regardless of its flag, plus the pooled flowers
            // of the eight colour sets.
            if (this == RANDOM) {
                List<WeightedPalette.WeightedBlock> allFlowers = new ArrayList<>();
                for (FlowerPreset p : FlowerPreset.values()) {
                    if (p != GREEN && p != RANDOM && p != BROWN) {
                        allFlowers.addAll(p.flowerBlocks);
                    }
                }
                cachedPaletteSet = new PaletteSet(BASE_GRASS, allFlowers, BASE_TALL_GRASS);
            } else {
                // For non-random constants, the flag decides whether grass lists are included.
                // BROWN therefore yields only dead bushes.
                cachedPaletteSet = new PaletteSet(
                        this.generateGrass ? BASE_GRASS : List.of(),
                        this.flowerBlocks == null ? List.of() : this.flowerBlocks,
                        this.generateGrass ? BASE_TALL_GRASS : List.of()
                );
            }
        }

        // The object is already in memory (created),
        // simply return the reference without executing any further calculations.
        return cachedPaletteSet;
    }

    private static FlowerPreset getRandomSingleColorPreset() {
        // Filter out GREEN, BROWN, and RANDOM for default use
        List<FlowerPreset> candidates = new ArrayList<>();
        for (FlowerPreset preset : FlowerPreset.values()) {
            if (preset != GREEN && preset != BROWN && preset != RANDOM) {
                candidates.add(preset);
            }
        }
        // Chooses uniformly among the 8 colour sets that remain after the three exclusions.
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    public record PaletteSet(
            List<WeightedPalette.WeightedBlock> grass,
            List<WeightedPalette.WeightedBlock> flowers,
            List<WeightedPalette.WeightedBlock> tallGrass
    ) {}

    // Parsing methods
    public static PaletteSet fromInputCombined(String input) {
        // With no input, the palette is the cached set of a randomly chosen colour preset, not a
        // merged one.
        if (input == null || input.isEmpty()) {
            return getRandomSingleColorPreset().getPaletteSet();
        }

        List<WeightedPalette.WeightedBlock> mergedFlowers = new ArrayList<>();
        boolean globalGenerateGrass = true;
        boolean hasRandom = false;

        // Blank tokens such as those in "red,,blue" are skipped by the empty check below.
        String[] tokens = input.split(",");

        for (String rawToken : tokens) {
            String token = rawToken.trim();
            if (token.isEmpty()) continue;

            // fromInput never returns null for a non-empty token. Unknown names become RANDOM, so
            // a typo pools every colour.
            FlowerPreset preset = FlowerPreset.fromInput(token);

            // If any color has generateGrass set to false, grass is disabled
            if (!preset.generateGrass) {
                globalGenerateGrass = false;
            }

            if (preset == FlowerPreset.RANDOM) {
                hasRandom = true;
            } else {
                // Repeated tokens add their entries again. For example, "red,red" lists the poppy
                // and red tulip twice each.
                mergedFlowers.addAll(preset.getFlowerBlocks());
            }
        }

        // If RANDOM requested, add all basic colors to the pool
        if (hasRandom) {
            // RANDOM is expanded once however many times it appears. For example, "brown,random"
            // merges the dead bush with all colour flowers but still disables grass.
            for (FlowerPreset p : FlowerPreset.values()) {
                if (p != GREEN && p != RANDOM && p != BROWN) {
                    mergedFlowers.addAll(p.getFlowerBlocks());
                }
            }
        }

        // A new set is built on every call and not cached.
        return new PaletteSet(
                globalGenerateGrass ? BASE_GRASS : List.of(),
                mergedFlowers,
                globalGenerateGrass ? BASE_TALL_GRASS : List.of()
        );
    }

    public static FlowerPreset fromInput(String input) {
        if (input == null || input.isEmpty()) {
            return getRandomSingleColorPreset();
        }

        try {
            // Numbers are 1-based in declaration order: "1" is BLUE and "11" is RANDOM. "0" or
            // "12" falls through to the name lookup, which fails and yields RANDOM.
            int index = Integer.parseInt(input) - 1;
            FlowerPreset[] values = FlowerPreset.values();
            if (index >= 0 && index < values.length) {
                return values[index];
            }
        } catch (NumberFormatException ignored) {}

        try {
            // Names are matched case-insensitively by upper-casing the token.
            return FlowerPreset.valueOf(input.toUpperCase());
        } catch (IllegalArgumentException e) {
            return RANDOM;
        }
    }
}
