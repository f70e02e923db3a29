/*
 * Picks palette entries at random in proportion to their integer weights, using a total that is
 * summed once at construction.
 */
package com.bridevan.orion.pattern.util;

import com.sk89q.worldedit.world.block.BlockState;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Lightweight palette support for weighted random selection.
 */
public class WeightedPalette {
    private final List<WeightedBlock> blocks;
    private final int totalWeight;

    public WeightedPalette(List<WeightedBlock> blocks) {
        this.blocks = blocks;
        int sum = 0;
        for (WeightedBlock wb : blocks) sum += wb.weight();
        this.totalWeight = sum;
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    public WeightedBlock rollRandom() {
        if (blocks.isEmpty()) return null;
        // With a total of zero or less no range can be drawn, so the first entry is returned.
        if (totalWeight <= 0) return blocks.get(0);

        // Weights 3 and 1 give a total of 4; r of 0 to 2 picks the first entry and r of 3 picks
        // the second.
        int r = ThreadLocalRandom.current().nextInt(totalWeight);
        for (WeightedBlock wb : blocks) {
            r -= wb.weight();
            if (r < 0) return wb;
        }
        // Reached only if the subtractions never go below zero; the last entry is then returned.
        return blocks.get(blocks.size() - 1);
    }

    public record WeightedBlock(BlockState state, int weight, boolean forceSingleBlock) {
        public WeightedBlock(BlockState state, int weight) {
            this(state, weight, false);
        }
    }
}
