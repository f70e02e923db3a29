/*
 * Reads a block box padded by COARSE_RADIUS on every side into an air bitset and a 0/1 solid grid,
 * blurs that grid at a fine and a coarse radius, and flood-fills a mask of upward-facing surface
 * blocks whose smoothed normals bend only gently. All of the work happens in the constructor, in a
 * fixed order: bounds, size check, scan, both blurs, then the mask, because seeding and growth
 * read both densities. Afterwards the query methods only read the stored grids. Every grid uses
 * one layout, index = x + z*width + y*width*length in padded local coordinates, so y varies
 * slowest.
 */
package com.bridevan.orion.pattern.flora;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.framework.integration.fawe.RegionChunkScanner;
import com.bridevan.orion.math.GaussianBlurKernel;
import com.bridevan.orion.math.VolumetricBlur;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.util.BitSet;

/**
 * SlopeSmoothingField is a pure mathematical field that owns:
 * <ul>
 * <li>original air/solid grid</li>
 * <li>fine and coarse blurred densities</li>
 * <li>the painter growth mask</li>
 * </ul>
 * It does not mutate the world.
 */
public class SlopeSmoothingField {
    /**
     * Limit on the padded volume; it also keeps the later (int) casts of the volume in range.
     */
    public static final long MAX_VOLUME = 40_000_000L;
    private static final int FINE_RADIUS = 2;
    /**
     * Also the padding added on each side, so the wider blur and the gradients near the core edge
     * still sample real blocks.
     */
    private static final int COARSE_RADIUS = 5;
    private static final double SEED_MAX_ANGLE_DEG = 25.0;
    private static final double PROPAGATION_MAX_STEP_ANGLE_DEG = 18.0;
    private static final double FINE_PROPAGATION_MAX_STEP_ANGLE_DEG = 30.0;
    /**
     * Steepest slope, measured from vertical on the fine gradient, that any seed or grown block
     * may have.
     */
    private static final double HARD_CEILING_ANGLE_DEG = 86.0;
    private static final double GRADIENT_EPSILON = 0.001;
    /**
     * The square of GRADIENT_EPSILON (0.001² = 1e-6), so the squared-length checks reject the same
     * gradients as the magnitude checks.
     */
    private static final double GRADIENT_EPSILON_SQ = 1e-6;
    private final AsyncExecutor asyncExecutor;
    private final int startX;
    private final int startY;
    private final int startZ;
    private final int width;
    private final int height;
    private final int length;
    /**
     * Number of cells in one y layer; it is the stride of y in getIndex.
     */
    private final int sliceSize;
    /**
     * The core bounds below are the region's inclusive min and max; only these blocks are seeded,
     * grown or reported by contains.
     */
    private final int coreStartX;
    private final int coreStartY;
    private final int coreStartZ;
    private final int coreEndX;
    private final int coreEndY;
    private final int coreEndZ;
    /**
     * cos²(25°) ≈ 0.821, compared with gy²/|g|² in passesSeed so no square root is needed.
     */
    private final double seedCosSq;
    /**
     * cos²(86°) ≈ 0.00487.
     */
    private final double hardCeilingCosSq;
    /**
     * cos(18°) ≈ 0.951, the lowest allowed cosine between a carried coarse reference and a
     * candidate's coarse gradient.
     */
    private final double propagationCosThreshold;
    /**
     * cos(30°) ≈ 0.866, the same limit for the fine gradients.
     */
    private final double finePropagationCosThreshold;
    private BitSet originalAir;
    private float[] fineDensity;
    private float[] coarseDensity;
    private BitSet paintMask;
    /**
     * False when the padded box is too large or non-positive, or when no solid block was scanned;
     * in those cases the densities and the mask are empty.
     */
    private final boolean isValid;

    /**
     * Block volume of the region including
     * {@code 2 * COARSE_RADIUS} padding on each axis used
     * by this field.
     */
    public static long computeVolume(Region region) {
        // Example: a 10×4×10 region becomes 20×14×20 = 5600 once padded; the 2L term makes each
        // axis a long before the product, so it cannot overflow int.
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        long width = max.getBlockX() - min.getBlockX() + 1 + 2L * COARSE_RADIUS;
        long height = max.getBlockY() - min.getBlockY() + 1 + 2L * COARSE_RADIUS;
        long length = max.getBlockZ() - min.getBlockZ() + 1 + 2L * COARSE_RADIUS;
        return width * height * length;
    }

    /**
     * Runs the world scan and both blurs on the calling thread's path; the executor is only handed
     * to VolumetricBlur.
     */
    public SlopeSmoothingField(World world, Region region, AsyncExecutor asyncExecutor) {
        this.asyncExecutor = asyncExecutor;

        double seedCos = Math.cos(Math.toRadians(SEED_MAX_ANGLE_DEG));
        this.seedCosSq = seedCos * seedCos;
        double ceilingCos = Math.cos(Math.toRadians(HARD_CEILING_ANGLE_DEG));
        this.hardCeilingCosSq = ceilingCos * ceilingCos;
        this.propagationCosThreshold = Math.cos(Math.toRadians(PROPAGATION_MAX_STEP_ANGLE_DEG));
        this.finePropagationCosThreshold = Math.cos(Math.toRadians(FINE_PROPAGATION_MAX_STEP_ANGLE_DEG));

        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        coreStartX = min.getBlockX();
        coreStartY = min.getBlockY();
        coreStartZ = min.getBlockZ();
        coreEndX = max.getBlockX();
        coreEndY = max.getBlockY();
        coreEndZ = max.getBlockZ();

        // Padded origin; all local indices are measured from here.
        startX = coreStartX - COARSE_RADIUS;
        startY = coreStartY - COARSE_RADIUS;
        startZ = coreStartZ - COARSE_RADIUS;
        width = coreEndX - coreStartX + 1 + 2 * COARSE_RADIUS;
        height = coreEndY - coreStartY + 1 + 2 * COARSE_RADIUS;
        length = coreEndZ - coreStartZ + 1 + 2 * COARSE_RADIUS;
        sliceSize = width * length;

        // Computed as a long so that a huge region is caught by the MAX_VOLUME check instead of
        // wrapping around in int.
        long volume = (long) width * height * length;
        if (volume > MAX_VOLUME || volume <= 0) {
            // The empty BitSets answer false for every index, so shouldPaint returns false and
            // every block reads as non-air.
            this.isValid = false;
            this.originalAir = new BitSet(0);
            this.fineDensity = new float[0];
            this.coarseDensity = new float[0];
            this.paintMask = new BitSet(0);
            return;
        }

        // The cast is in range because volume is at most MAX_VOLUME here.
        this.originalAir = new BitSet((int) volume);
        float[] solidRaw = new float[(int) volume];
        boolean foundSolid = populateGrid(world, solidRaw);
        // Solid found only in the padding still counts. With none, originalAir keeps its scanned
        // bits but the field is still invalid.
        if (!foundSolid) {
            this.isValid = false;
            this.fineDensity = new float[0];
            this.coarseDensity = new float[0];
            this.paintMask = new BitSet(0);
            return;
        }

        // Both blurs read the same raw grid, so the fine and coarse densities line up cell for
        // cell.
        this.fineDensity = VolumetricBlur.blur(
                solidRaw, width, height, length, FINE_RADIUS,
                GaussianBlurKernel.generate1DKernel(FINE_RADIUS), asyncExecutor);
        this.coarseDensity = VolumetricBlur.blur(
                solidRaw, width, height, length, COARSE_RADIUS,
                GaussianBlurKernel.generate1DKernel(COARSE_RADIUS), asyncExecutor);
        // Drops the raw grid before the mask build, so it can be collected while the mask is being
        // built.
        solidRaw = null;

        this.paintMask = buildPaintMask();
        this.isValid = true;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Tests only the core region, not the padding.
     */
    public boolean contains(int x, int y, int z) {
        return x >= coreStartX && x <= coreEndX
                && y >= coreStartY && y <= coreEndY
                && z >= coreStartZ && z <= coreEndZ;
    }

    public boolean shouldPaint(int x, int y, int z) {
        if (!contains(x, y, z)) {
            return false;
        }
        int index = getIndex(x - startX, y - startY, z - startZ);
        return paintMask.get(index);
    }

    /**
     * True for a non-air block with air directly above. Positions outside the padded box read as
     * non-air, so a block on its top layer never qualifies.
     */
    public boolean canGrowAt(int x, int y, int z) {
        return !isAir(x, y, z) && isAir(x, y + 1, z);
    }

    /**
     * Counts the six face neighbours that were air at scan time, giving a result from 0 to 6.
     */
    public int countAirContacts(int x, int y, int z) {
        int contacts = 0;
        if (isAir(x + 1, y, z)) contacts++;
        if (isAir(x - 1, y, z)) contacts++;
        if (isAir(x, y + 1, z)) contacts++;
        if (isAir(x, y - 1, z)) contacts++;
        if (isAir(x, y, z + 1)) contacts++;
        if (isAir(x, y, z - 1)) contacts++;
        return contacts;
    }

    /**
     * The scan box equals the padded box, so every callback index is in range. Cells the scanner
     * does not visit stay 0 in solidRaw and unset in originalAir. The one-element array lets the
     * lambda set the flag.
     */
    private boolean populateGrid(World world, float[] solidRaw) {
        final boolean[] foundSolid = {false};
        CuboidRegion scanRegion = new CuboidRegion(
                BlockVector3.at(startX, startY, startZ),
                BlockVector3.at(startX + width - 1, startY + height - 1, startZ + length - 1));
        RegionChunkScanner.forEachBlock(world, scanRegion,
                (wx, wy, wz, block) -> {
                    int index = getIndex(wx - startX, wy - startY, wz - startZ);
                    if (block.isAir()) {
                        originalAir.set(index);
                    } else {
                        solidRaw[index] = 1.0F;
                        foundSolid[0] = true;
                    }
                });
        return foundSolid[0];
    }

    /**
     * Seeds every qualifying core block first, then grows breadth-first; the initial queue
     * capacity of 4096 doubles as needed.
     */
    private BitSet buildPaintMask() {
        int volume = width * height * length;
        BitSet mask = new BitSet(volume);
        FloodQueue queue = new FloodQueue(4096);
        seedQueue(mask, queue);
        growFromSeeds(mask, queue);
        return mask;
    }

    /**
     * Loops y, z, x so that consecutive x steps touch adjacent indices.
     */
    private void seedQueue(BitSet mask, FloodQueue queue) {
        for (int y = coreStartY; y <= coreEndY; y++) {
            for (int z = coreStartZ; z <= coreEndZ; z++) {
                for (int x = coreStartX; x <= coreEndX; x++) {
                    // A seed must be a block with air above, coarse gradient within 25° of
                    // straight down, and fine gradient within the 86° ceiling.
                    if (!canGrowAt(x, y, z) || !passesSeed(x, y, z) || !passesCeiling(x, y, z)) {
                        continue;
                    }
                    double cgx = gradX(coarseDensity, x, y, z);
                    double cgy = gradY(coarseDensity, x, y, z);
                    double cgz = gradZ(coarseDensity, x, y, z);
                    double cMag = Math.sqrt(cgx * cgx + cgy * cgy + cgz * cgz);
                    if (cMag < GRADIENT_EPSILON) {
                        continue;
                    }
                    double fgx = gradX(fineDensity, x, y, z);
                    double fgy = gradY(fineDensity, x, y, z);
                    double fgz = gradZ(fineDensity, x, y, z);
                    double fMag = Math.sqrt(fgx * fgx + fgy * fgy + fgz * fgz);
                    if (fMag < GRADIENT_EPSILON) {
                        continue;
                    }
                    // Each seed enqueues its own coarse and fine gradients as the reference its
                    // neighbours are compared with.
                    int index = getIndex(x - startX, y - startY, z - startZ);
                    mask.set(index);
                    queue.add(index,
                            (float) cgx, (float) cgy, (float) cgz,
                            (float) fgx, (float) fgy, (float) fgz);
                }
            }
        }
    }

    /**
     * Decodes the index back to local coordinates. Example with width 20 and length 20 (sliceSize
     * 400): 4237 gives ly 10, rem 237, lz 11, lx 17.
     */
    private void growFromSeeds(BitSet mask, FloodQueue queue) {
        while (!queue.isEmpty()) {
            int index = queue.pollIndex();
            int ly = index / sliceSize;
            int rem = index % sliceSize;
            int lz = rem / width;
            int lx = rem % width;
            // The last* fields are filled by pollIndex, so they must be read after that call and
            // before the next one.
            expandToNeighbors(mask, queue,
                    lx + startX, ly + startY, lz + startZ,
                    queue.lastCoarseX, queue.lastCoarseY, queue.lastCoarseZ,
                    queue.lastFineX, queue.lastFineY, queue.lastFineZ);
        }
    }

    /**
     * Tries all 26 neighbours of a dequeued block. The two reference magnitudes are computed once
     * per block.
     */
    private void expandToNeighbors(BitSet mask, FloodQueue queue,
                                   int cx, int cy, int cz,
                                   double refCoarseX, double refCoarseY, double refCoarseZ,
                                   double refFineX, double refFineY, double refFineZ) {
        double refCoarseMag = Math.sqrt(refCoarseX * refCoarseX + refCoarseY * refCoarseY + refCoarseZ * refCoarseZ);
        double refFineMag = Math.sqrt(refFineX * refFineX + refFineY * refFineY + refFineZ * refFineZ);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    int nx = cx + dx;
                    int ny = cy + dy;
                    int nz = cz + dz;
                    // Growth stays inside the core, even though gradients are read from the
                    // padding.
                    if (!contains(nx, ny, nz)) {
                        continue;
                    }
                    int nIndex = getIndex(nx - startX, ny - startY, nz - startZ);
                    // Only the ceiling applies here, not passesSeed, so growth can climb faces
                    // steeper than 25° up to the 86° limit. A set mask bit means the block is
                    // already queued.
                    if (mask.get(nIndex) || !canGrowAt(nx, ny, nz) || !passesCeiling(nx, ny, nz)) {
                        continue;
                    }
                    double candCoarseX = gradX(coarseDensity, nx, ny, nz);
                    double candCoarseY = gradY(coarseDensity, nx, ny, nz);
                    double candCoarseZ = gradZ(coarseDensity, nx, ny, nz);
                    double candCoarseMag = Math.sqrt(candCoarseX * candCoarseX
                            + candCoarseY * candCoarseY + candCoarseZ * candCoarseZ);
                    if (candCoarseMag < GRADIENT_EPSILON) {
                        continue;
                    }
                    // Cosine of the angle between reference and candidate. Example: gradients 18°
                    // apart give about 0.951 and pass; 20° gives about 0.940 and fails.
                    double coarseCos = (refCoarseX * candCoarseX + refCoarseY * candCoarseY + refCoarseZ * candCoarseZ)
                            / (refCoarseMag * candCoarseMag);
                    if (coarseCos < propagationCosThreshold) {
                        continue;
                    }
                    double candFineX = gradX(fineDensity, nx, ny, nz);
                    double candFineY = gradY(fineDensity, nx, ny, nz);
                    double candFineZ = gradZ(fineDensity, nx, ny, nz);
                    double candFineMag = Math.sqrt(candFineX * candFineX + candFineY * candFineY + candFineZ * candFineZ);
                    if (candFineMag < GRADIENT_EPSILON) {
                        continue;
                    }
                    double fineCos = (refFineX * candFineX + refFineY * candFineY + refFineZ * candFineZ)
                            / (refFineMag * candFineMag);
                    if (fineCos < finePropagationCosThreshold) {
                        continue;
                    }

                    // Marked before enqueueing, so a block enters the queue at most once.
                    mask.set(nIndex);
                    // Only blocks with few air contacts pass their own gradients on as the new reference
                    boolean isClean = countAirContacts(nx, ny, nz) < 2;
                    queue.add(nIndex,
                            (float) (isClean ? candCoarseX : refCoarseX),
                            (float) (isClean ? candCoarseY : refCoarseY),
                            (float) (isClean ? candCoarseZ : refCoarseZ),
                            (float) (isClean ? candFineX : refFineX),
                            (float) (isClean ? candFineY : refFineY),
                            (float) (isClean ? candFineZ : refFineZ));
                }
            }
        }
    }

    /**
     * gy < 0 means density falls going up, i.e. solid below and air above. Example: g = (0.3,
     * -0.5, 0) gives 0.25/0.34 ≈ 0.735, below 0.821 (about 31° from vertical), so it is rejected.
     */
    private boolean passesSeed(int x, int y, int z) {
        double gx = gradX(coarseDensity, x, y, z);
        double gy = gradY(coarseDensity, x, y, z);
        double gz = gradZ(coarseDensity, x, y, z);
        if (gy >= 0.0) {
            return false;
        }
        double sqLength = gx * gx + gy * gy + gz * gz;
        if (sqLength < GRADIENT_EPSILON_SQ) {
            return false;
        }
        double cosSq = (gy * gy) / sqLength;
        return cosSq >= seedCosSq;
    }

    /**
     * Same test on the fine density with the 86° ceiling. Example: g = (1, -0.05, 0) gives
     * 0.0025/1.0025 ≈ 0.0025, below 0.00487 (about 87°), so it is rejected.
     */
    private boolean passesCeiling(int x, int y, int z) {
        double gx = gradX(fineDensity, x, y, z);
        double gy = gradY(fineDensity, x, y, z);
        double gz = gradZ(fineDensity, x, y, z);
        if (gy >= 0.0) {
            return false;
        }
        double sqLength = gx * gx + gy * gy + gz * gz;
        if (sqLength < GRADIENT_EPSILON_SQ) {
            return false;
        }
        double cosSq = (gy * gy) / sqLength;
        return cosSq >= hardCeilingCosSq;
    }

    /**
     * Central difference across two blocks, not halved; it points toward rising density.
     */
    private double gradX(float[] field, int x, int y, int z) {
        return getFieldValue(field, x + 1, y, z) - getFieldValue(field, x - 1, y, z);
    }

    private double gradY(float[] field, int x, int y, int z) {
        return getFieldValue(field, x, y + 1, z) - getFieldValue(field, x, y - 1, z);
    }

    private double gradZ(float[] field, int x, int y, int z) {
        return getFieldValue(field, x, y, z + 1) - getFieldValue(field, x, y, z - 1);
    }

    /**
     * Clamps to the padded box, so samples past its edge repeat the border cell instead of
     * throwing.
     */
    private float getFieldValue(float[] field, int x, int y, int z) {
        int lx = clamp(x - startX, 0, width - 1);
        int ly = clamp(y - startY, 0, height - 1);
        int lz = clamp(z - startZ, 0, length - 1);
        return field[getIndex(lx, ly, lz)];
    }

    /**
     * Positions outside the padded box count as non-air.
     */
    private boolean isAir(int x, int y, int z) {
        if (!inBounds(x, y, z)) {
            return false;
        }
        int index = getIndex(x - startX, y - startY, z - startZ);
        return originalAir.get(index);
    }

    private boolean inBounds(int x, int y, int z) {
        return x >= startX && y >= startY && z >= startZ
                && x < startX + width && y < startY + height && z < startZ + length;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Takes local coordinates, x fastest and y slowest.
     */
    private int getIndex(int x, int y, int z) {
        return x + z * width + y * sliceSize;
    }

    /**
     * FIFO ring buffer of queued indices, each stored with the six reference gradient components
     * it carries, in parallel arrays.
     */
    private static final class FloodQueue {
        private int[] index;
        private float[] coarseX;
        private float[] coarseY;
        private float[] coarseZ;
        private float[] fineX;
        private float[] fineY;
        private float[] fineZ;
        private int head;
        private int tail;
        private int size;
        /**
         * Gradients of the entry most recently removed by pollIndex.
         */
        float lastCoarseX;
        float lastCoarseY;
        float lastCoarseZ;
        float lastFineX;
        float lastFineY;
        float lastFineZ;

        /**
         * The capacity is at least 16.
         */
        FloodQueue(int initialCapacity) {
            int cap = Math.max(16, initialCapacity);
            this.index = new int[cap];
            this.coarseX = new float[cap];
            this.coarseY = new float[cap];
            this.coarseZ = new float[cap];
            this.fineX = new float[cap];
            this.fineY = new float[cap];
            this.fineZ = new float[cap];
        }

        boolean isEmpty() {
            return size == 0;
        }

        /**
         * Grows only when full, then writes all seven arrays at tail.
         */
        void add(int idx,
                 float cx, float cy, float cz,
                 float fx, float fy, float fz) {
            if (size == index.length) {
                grow();
            }
            index[tail] = idx;
            coarseX[tail] = cx;
            coarseY[tail] = cy;
            coarseZ[tail] = cz;
            fineX[tail] = fx;
            fineY[tail] = fy;
            fineZ[tail] = fz;
            tail = (tail + 1) % index.length;
            size++;
        }

        /**
         * Callers must check isEmpty first, as growFromSeeds does; nothing here guards an empty
         * queue.
         */
        int pollIndex() {
            int idx = index[head];
            lastCoarseX = coarseX[head];
            lastCoarseY = coarseY[head];
            lastCoarseZ = coarseZ[head];
            lastFineX = fineX[head];
            lastFineY = fineY[head];
            lastFineZ = fineZ[head];
            head = (head + 1) % index.length;
            size--;
            return idx;
        }

        /**
         * Runs only when full, so it unrolls exactly oldCap entries starting at head into slots
         * 0..oldCap-1. Example: capacity 16 with head 5 copies slots 5..15 and then 0..4. head is
         * reset only after every copyRing call, because each copy reads head.
         */
        private void grow() {
            int oldCap = index.length;
            int newCap = oldCap * 2;
            index = copyRing(index, oldCap, newCap);
            coarseX = copyRing(coarseX, oldCap, newCap);
            coarseY = copyRing(coarseY, oldCap, newCap);
            coarseZ = copyRing(coarseZ, oldCap, newCap);
            fineX = copyRing(fineX, oldCap, newCap);
            fineY = copyRing(fineY, oldCap, newCap);
            fineZ = copyRing(fineZ, oldCap, newCap);
            head = 0;
            tail = oldCap;
        }

        private int[] copyRing(int[] src, int oldCap, int newCap) {
            int[] dst = new int[newCap];
            for (int i = 0; i < oldCap; i++) {
                dst[i] = src[(head + i) % oldCap];
            }
            return dst;
        }

        private float[] copyRing(float[] src, int oldCap, int newCap) {
            float[] dst = new float[newCap];
            for (int i = 0; i < oldCap; i++) {
                dst[i] = src[(head + i) % oldCap];
            }
            return dst;
        }
    }
}
