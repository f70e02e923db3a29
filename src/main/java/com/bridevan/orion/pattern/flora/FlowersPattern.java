/*
 * WorldEdit pattern that places ground flora instead of replacing the target block. For each
 * position, it finds the air block to plant in and checks the surface below it. It then picks a
 * plant from three weighted palettes, using two Perlin noise layers sampled at the source x/z plus
 * random rolls. Two-block plants are placed as a pair when the space above is free, and otherwise
 * as a single block.
 */
package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.pattern.util.BlockPlacementUtil;
import com.bridevan.orion.pattern.util.BlockTagsUtil;
import com.bridevan.orion.pattern.util.WeightedPalette;
import com.fastasyncworldedit.core.registry.state.PropertyKey;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.pattern.AbstractPattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector2;
import com.sk89q.worldedit.math.noise.PerlinNoise;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.concurrent.ThreadLocalRandom;

public class FlowersPattern extends AbstractPattern {

    private final PerlinNoise perlinBase;
    /**
     * Samples the same positions at 2.5 times the base frequency. A low value here also marks a
     * flower zone.
     */
    private final PerlinNoise perlinFine;
    private final WeightedPalette grassPalette;
    private final WeightedPalette flowerPalette;
    private final WeightedPalette tallGrassPalette;

    public FlowersPattern(double frequency,
                          WeightedPalette grassPalette,
                          WeightedPalette flowerPalette,
                          WeightedPalette tallGrassPalette) {

        this.perlinBase = new PerlinNoise();
        this.perlinBase.setFrequency(frequency);

        this.perlinFine = new PerlinNoise();
        this.perlinFine.setFrequency(frequency * 2.5);

        this.grassPalette = grassPalette;
        this.flowerPalette = flowerPalette;
        this.tallGrassPalette = tallGrassPalette;
    }

    @Override
    public BaseBlock applyBlock(BlockVector3 position) {
        // All placement happens in apply. This fallback reports air.
        return BlockTypes.AIR.getDefaultState().toBaseBlock();
    }

    @Override
    public boolean apply(Extent extent, BlockVector3 set, BlockVector3 get) throws WorldEditException {
        int sx = set.getX();
        int sy = set.getY();
        int sz = set.getZ();

        // If the target is air, the plant goes there and rests on the block below. Otherwise it
        // goes one block up. For example, stone at y 64 gives placeY 65 and checkY 64.
        boolean isCurrentAir = extent.getBlock(sx, sy, sz).isAir();
        int placeY = isCurrentAir ? sy : sy + 1;
        int checkY = isCurrentAir ? sy - 1 : sy;

        if (!canPlaceFlora(extent, sx, placeY, checkY, sz)) return false;

        // Noise is keyed to the source position's x/z, so the choice depends on the horizontal
        // location only.
        Vector2 pos2D = Vector2.at(get.getX(), get.getZ());
        WeightedPalette.WeightedBlock chosenWB = selectStateByNoise(pos2D);
        // A null choice leaves the block untouched and reports no change.
        if (chosenWB == null) return false;

        return placePlant(extent, sx, placeY, sz, chosenWB);
    }

    private boolean canPlaceFlora(Extent extent, int x, int placeY, int checkY, int z) {
        if (!extent.getBlock(x, placeY, z).isAir()) return false;
        return isSurfaceValid(extent, x, checkY, z);
    }

    private boolean placePlant(Extent extent, int x, int y, int z, WeightedPalette.WeightedBlock weightedBlock) throws WorldEditException {
        BlockState state = weightedBlock.state();

        // Blocks with a HALF property are placed as two-block plants unless the palette entry
        // forces a single block.
        if (isDoublePlant(state, weightedBlock)) {
            return placeDoublePlant(extent, x, y, z, state);
        } else {
            return placeSingleBlock(extent, x, y, z, state);
        }
    }

    private boolean isDoublePlant(BlockState state, WeightedPalette.WeightedBlock weightedBlock) {
        return state.getBlockType().hasProperty(PropertyKey.HALF) && !weightedBlock.forceSingleBlock();
    }

    private boolean placeDoublePlant(Extent extent, int x, int y, int z, BlockState state) throws WorldEditException {
        // A tall plant needs air above as well, or nothing is placed.
        if (!extent.getBlock(x, y + 1, z).isAir()) return false;

        // If the pair cannot be placed, the lower block alone is set instead.
        if (!BlockPlacementUtil.placeDoublePlant(extent, x, y, z, state)) {
            return placeSingleBlock(extent, x, y, z, state);
        }
        return true;
    }

    private WeightedPalette.WeightedBlock selectStateByNoise(Vector2 pos2D) {
        float noiseBase = perlinBase.noise(pos2D);
        float noiseFine = perlinFine.noise(pos2D);

        // The dead-bush roll runs before any zone test. Its chance is 1.5% times the dead bush's
        // share of the flower palette, and other results of that roll are discarded.
        WeightedPalette.WeightedBlock deadBush = rollRareDeadBush();
        if (deadBush != null) return deadBush;

        // Flower zones take priority. Inside one, a failed roll returns nothing rather than
        // falling back to grass.
        if (isFlowerZone(noiseBase, noiseFine)) {
            return rollFlowerCluster();
        }

        return rollGrassCluster(noiseBase);
    }

    private WeightedPalette.WeightedBlock rollRareDeadBush() {
        // The random gate is checked first, so in 98.5% of cases the palette is never rolled.
        if (flowerPalette.isEmpty() || ThreadLocalRandom.current().nextFloat() >= 0.015f) return null;

        WeightedPalette.WeightedBlock testBlock = flowerPalette.rollRandom();
        return (testBlock.state().getBlockType() == BlockTypes.DEAD_BUSH) ? testBlock : null;
    }

    private boolean isFlowerZone(float noiseBase, float noiseFine) {
        return !flowerPalette.isEmpty() && (noiseBase > 0.91f || noiseFine < 0.11f);
    }

    private WeightedPalette.WeightedBlock rollFlowerCluster() {
        WeightedPalette.WeightedBlock chosen = flowerPalette.rollRandom();
        // Dead bushes are allowed only through the rare roll, never as part of flower clusters.
        if (chosen.state().getBlockType() == BlockTypes.DEAD_BUSH) return null;

        // Half of the flower-zone positions stay empty, which keeps clusters sparse.
        return (ThreadLocalRandom.current().nextFloat() < 0.5f) ? chosen : null;
    }

    private WeightedPalette.WeightedBlock rollGrassCluster(float noiseBase) {
        // Grass appears only where base noise exceeds 0.61, which leaves open patches elsewhere.
        if (grassPalette.isEmpty() || noiseBase <= 0.61f) return null;

        if (shouldSampleTallGrass(noiseBase)) {
            return tallGrassPalette.rollRandom();
        }

        return grassPalette.rollRandom();
    }

    private boolean shouldSampleTallGrass(float noiseBase) {
        // Tall grass needs base noise above 0.82, a non-empty palette and a 30% roll. Otherwise
        // short grass is used.
        return noiseBase > 0.82f && !tallGrassPalette.isEmpty() && ThreadLocalRandom.current().nextFloat() < 0.30f;
    }

    private boolean isSurfaceValid(Extent extent, int cx, int cy, int cz) {
        return BlockTagsUtil.isFloraSurface(extent.getBlock(cx, cy, cz).getBlockType());
    }

    private boolean placeSingleBlock(Extent extent, int px, int py, int pz, BlockState state) throws WorldEditException {
        return extent.setBlock(px, py, pz, state);
    }
}
