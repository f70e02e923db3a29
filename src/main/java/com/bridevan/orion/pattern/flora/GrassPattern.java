package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.pattern.AbstractPattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Paints the base block wherever the pre-computed {@link SlopeSmoothingField}
 * allows it, using the edge block where the position has at least two air contacts.
 *
 * <p>The field is built from the region on the first
 * {@code apply()} call.</p>
 */
public class GrassPattern extends AbstractPattern {

    private final BlockState baseBlock;
    private final BlockState edgeBlock;
    private final Region region;
    private final AsyncExecutor asyncExecutor;

    private SlopeSmoothingField field;
    private final AtomicBoolean isBuilding = new AtomicBoolean(false);
    /**
     * The latch is counted down exactly once. Every await after that returns at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    public GrassPattern(BlockState baseBlock, BlockState edgeBlock, Region region, AsyncExecutor asyncExecutor) {
        this.baseBlock = baseBlock;
        this.edgeBlock = edgeBlock;
        this.region = region;
        this.asyncExecutor = asyncExecutor;
    }

    /**
     * This always returns the base block, whether or not the field allows painting.
     */
    public BaseBlock applyBlock(BlockVector3 position) {
        return baseBlock.toBaseBlock();
    }

    @Override
    public boolean apply(Extent extent, BlockVector3 set, BlockVector3 get) throws WorldEditException {
        // Lazy initialization: ensure smoothing field is built on first block.
        ensureFieldInitialized(extent);

        // If there is no region or no world can be resolved, the field stays null and no block is
        // painted.
        if (field == null || !field.isValid()) {
            return false;
        }

        int x = get.getBlockX();
        int y = get.getBlockY();
        int z = get.getBlockZ();

        // The field is looked up at the get position, but the block is written at the set
        // position.
        if (!field.shouldPaint(x, y, z)) {
            return false;
        }

        BlockState chosenState = resolveBlockState(x, y, z);
        return extent.setBlock(set.getX(), set.getY(), set.getZ(), chosenState);
    }

    /**
     * Initializes the smoothing field on first invocation.
     * Thread-safe: only one thread builds the field; others await completion.
     */
    private void ensureFieldInitialized(Extent extent) {
        if (region == null || field != null) {
            return;
        }

        // Only the thread that wins the flag builds the field. The others block until the latch
        // opens.
        if (isBuilding.compareAndSet(false, true)) {
            buildField(extent);
        } else {
            awaitFieldBuild();
        }
    }

    /**
     * Constructs the smoothing field from the extent/region.
     * Signals completion to waiting threads via the latch.
     */
    private void buildField(Extent extent) {
        try {
            World world = resolveWorld(extent);
            if (world != null) {
                field = new SlopeSmoothingField(world, region, asyncExecutor);
            }
        } finally {
            latch.countDown();
        }
    }

    /**
     * Blocks until another thread completes field construction.
     */
    private void awaitFieldBuild() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored. The field may still be null here, and apply then
            // returns false.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Resolves the world context, preferring region metadata over extent.
     */
    private World resolveWorld(Extent extent) {
        World world = region.getWorld();
        if (world == null && extent instanceof World worldExtent) {
            return worldExtent;
        }
        return world;
    }

    /**
     * Determines which block state to place based on air-contact count.
     */
    private BlockState resolveBlockState(int x, int y, int z) {
        // Two or more air contacts give the edge block, and fewer give the base block.
        return field.countAirContacts(x, y, z) >= 2 ? edgeBlock : baseBlock;
    }
}
