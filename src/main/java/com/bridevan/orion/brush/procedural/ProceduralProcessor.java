/*
 * Turns a list of transformed shape elements into blocks: it finds a world-space region that
 * encloses them, marks each inside block in a bit mask, can thin that mask to a shell, picks an
 * anchor point on its surface, and writes the marked blocks into an edit session. The static
 * calculateBounds supplies the region the constructor sizes its mask from. computeGeometry must
 * run first to fill solidMask and blocksSet. applyHollow, calculateSurfaceAnchor and
 * flushToSession only read or replace that shared state, and each returns early while blocksSet is
 * zero. Bounds and voxel tests use matching world-to-element transforms so the region covers what
 * the voxel test can accept.
 */
package com.bridevan.orion.brush.procedural;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.math.ProceduralTransform;
import com.bridevan.orion.math.SDF;
import com.bridevan.orion.math.TransformMathUtils;
import com.fastasyncworldedit.core.math.MutableBlockVector3;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.util.Vector;

public class ProceduralProcessor {

    private final List<ProceduralTransform> elements;
    private final TransformMathUtils.TransformContext ctx;
    private final SDF shapeStrategy;
    private final boolean angleMode;
    private final boolean swapDefaultYZ;
    private final AsyncExecutor asyncExecutor;

    /**
     * Minimum corner of the region and its inclusive sizes, cached so voxel indices can be turned
     * back into world coordinates without keeping the region.
     */
    private final int bMinX, bMinY, bMinZ;
    private final int width, height, length;
    private final int sliceSize, volume;
    // Voxel index layout: x + z * width + y * sliceSize
    private BitSet solidMask;
    /**
     * Number of bits in solidMask; because the slabs in computeGeometry never overlap, the summed
     * task counts equal the mask's cardinality.
     */
    private int blocksSet = 0;

    public ProceduralProcessor(CuboidRegion region, List<ProceduralTransform> elements, TransformMathUtils.TransformContext ctx, 
                               SDF shapeStrategy, boolean angleMode, boolean swapDefaultYZ, AsyncExecutor asyncExecutor) {
        this.elements = elements;
        this.ctx = ctx;
        this.shapeStrategy = shapeStrategy;
        this.angleMode = angleMode;
        this.swapDefaultYZ = swapDefaultYZ;
        this.asyncExecutor = asyncExecutor;
        this.bMinX = region.getMinimumPoint().getX();
        this.bMinY = region.getMinimumPoint().getY();
        this.bMinZ = region.getMinimumPoint().getZ();
        // Region bounds are inclusive, so a minimum of 0 and a maximum of 4 give a width of 5.
        this.width = region.getMaximumPoint().getX() - bMinX + 1;
        this.height = region.getMaximumPoint().getY() - bMinY + 1;
        this.length = region.getMaximumPoint().getZ() - bMinZ + 1;
        this.sliceSize = width * length;
        this.volume = width * height * length;
        this.solidMask = new BitSet(volume);
    }

    /**
     * Takes the eight corners of each element's padded local box into world space and keeps their
     * per-axis min and max. Padding rSdf is radius * 1.5 + 2, so radius 10 gives 17. An empty list
     * leaves every min above its max, which createClampedBounds turns into a small box.
     */
    public static CuboidRegion calculateBounds(List<ProceduralTransform> elements, 
                                               TransformMathUtils.TransformContext ctx, double radius, 
                                               boolean angleMode, boolean swapDefaultYZ) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        double rSdf = radius * 1.5 + 2.0;
        double[] corner = new double[3];
        for (int eIdx = 0; eIdx < elements.size(); eIdx++) {
            ProceduralTransform e = elements.get(eIdx);
            for (int i = 0; i < 8; i++) {
                computeCornerWorldPosition(e, i, rSdf, ctx, angleMode, swapDefaultYZ, corner);
                double wx = corner[0];
                double wy = corner[1];
                double wz = corner[2];
                if (wx < minX) minX = wx; if (wx > maxX) maxX = wx;
                if (wy < minY) minY = wy; if (wy > maxY) maxY = wy;
                if (wz < minZ) minZ = wz; if (wz > maxZ) maxZ = wz;
            }
        }
        return createClampedBounds(minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * Bit 0 of cornerIndex picks the X sign, bit 1 Y and bit 2 Z, so index 0 is (+r,+r,+r) and
     * index 7 is (-r,-r,-r). The element and context matrices are read in transposed order
     * compared with isInsideElementsLocal and evaluateWorldPoint, running the voxel test's
     * transform backwards.
     */
    private static void computeCornerWorldPosition(ProceduralTransform e, int cornerIndex, double rSdf,
                                                   TransformMathUtils.TransformContext ctx, boolean angleMode, 
                                                   boolean swapDefaultYZ, double[] out) {
        double cx = ((cornerIndex & 1) == 0 ? rSdf : -rSdf) * e.sx;
        double cy = ((cornerIndex & 2) == 0 ? rSdf : -rSdf) * e.sy;
        double cz = ((cornerIndex & 4) == 0 ? rSdf : -rSdf) * e.sz;
        double rx = cx, ry = cy, rz = cz;
        if (e.hasRotation) {
            rx = cx * e.rm00 + cy * e.rm10 + cz * e.rm20;
            ry = cx * e.rm01 + cy * e.rm11 + cz * e.rm21;
            rz = cx * e.rm02 + cy * e.rm12 + cz * e.rm22;
        }
        double tx = rx + e.ox, mathY = ry + e.oy, mathZ = rz + e.oz;
        double ty, tz;
        // Same Y/Z choice as evaluateWorldPoint: only angleMode without swapDefaultYZ exchanges
        // math Y and Z.
        if (swapDefaultYZ && angleMode) { ty = mathY; tz = mathZ; } 
        else if (angleMode) { ty = mathZ; tz = mathY; } 
        else { ty = mathY; tz = mathZ; }
        double wx, wy, wz;
        if (ctx.doRotate) {
            wx = tx * ctx.m00 + ty * ctx.m10 + tz * ctx.m20;
            wy = tx * ctx.m01 + ty * ctx.m11 + tz * ctx.m21;
            wz = tx * ctx.m02 + ty * ctx.m12 + tz * ctx.m22;
        } else {
            // With no context rotation the only world change is the optional Y/Z swap, matching
            // the unrotated branch of evaluateWorldPoint.
            wx = tx; wy = swapDefaultYZ ? tz : ty; wz = swapDefaultYZ ? ty : tz;
        }
        out[0] = wx; out[1] = wy; out[2] = wz;
    }

    /**
     * Floors minimums and ceils maximums so fractional extents stay inside, e.g. X from -2.3 to
     * 4.1 becomes -3 to 5. An axis with min above max falls back to -1..1.
     */
    private static CuboidRegion createClampedBounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        int bMinX = (int) Math.floor(minX), bMaxX = (int) Math.ceil(maxX);
        int bMinY = (int) Math.floor(minY), bMaxY = (int) Math.ceil(maxY);
        int bMinZ = (int) Math.floor(minZ), bMaxZ = (int) Math.ceil(maxZ);
        if (bMinX > bMaxX) { bMinX = -1; bMaxX = 1; }
        if (bMinY > bMaxY) { bMinY = -1; bMaxY = 1; }
        if (bMinZ > bMaxZ) { bMinZ = -1; bMaxZ = 1; }
        return new CuboidRegion(BlockVector3.at(bMinX, bMinY, bMinZ), BlockVector3.at(bMaxX, bMaxY, bMaxZ));
    }

    /**
     * Splits the Y range into slabs of height / processors layers, at least one, e.g. height 10 on
     * 4 processors gives batch 2 and five tasks. invokeAll blocks until every task ends; on
     * interrupt the flag is restored and the mask may hold only some slabs.
     */
    public void computeGeometry() {
        int processors = Runtime.getRuntime().availableProcessors();
        int batchSize = Math.max(1, height / processors);
        List<Callable<Void>> tasks = createBatchTasks(batchSize);
        try {
            asyncExecutor.getExecutor().invokeAll(tasks);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private List<Callable<Void>> createBatchTasks(int batchSize) {
        List<Callable<Void>> tasks = new ArrayList<>();
        for (int startY = 0; startY < height; startY += batchSize) {
            int sY = startY;
            int eY = Math.min(startY + batchSize, height);
            tasks.add(() -> {
                // Each task fills its own full-size BitSet, since BitSet is not thread-safe, and
                // merges once at the end.
                BitSet localMask = new BitSet(volume);
                int localBlocksSet = voxelizeSlice(sY, eY, localMask);
                if (localBlocksSet > 0) {
                    mergeLocalMask(localMask, localBlocksSet);
                }
                return null;
            });
        }
        return tasks;
    }

    /**
     * Scans layers sY up to but not including eY, with X innermost, testing the integer block
     * coordinate of each cell and setting bits with the layout noted on solidMask.
     */
    private int voxelizeSlice(int sY, int eY, BitSet localMask) {
        int count = 0;
        for (int y = sY; y < eY; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    if (evaluateWorldPoint(x + bMinX, y + bMinY, z + bMinZ)) {
                        localMask.set(x + z * width + y * sliceSize);
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private void mergeLocalMask(BitSet localMask, int localBlocksSet) {
        // Tasks finish concurrently, so OR-ing the slab and adding its count happen together under
        // the mask's monitor.
        synchronized(solidMask) {
            solidMask.or(localMask);
            blocksSet += localBlocksSet;
        }
    }

    /**
     * World point goes through the context rotation, or just the optional Y/Z swap, then the
     * angleMode axis exchange, and is finally tested against every element.
     */
    private boolean evaluateWorldPoint(int worldX, int worldY, int worldZ) {
        double tx, ty, tz;
        if (ctx.doRotate) {
            tx = worldX * ctx.m00 + worldY * ctx.m01 + worldZ * ctx.m02;
            ty = worldX * ctx.m10 + worldY * ctx.m11 + worldZ * ctx.m12;
            tz = worldX * ctx.m20 + worldY * ctx.m21 + worldZ * ctx.m22;
        } else {
            tx = worldX;
            ty = swapDefaultYZ ? worldZ : worldY;
            tz = swapDefaultYZ ? worldY : worldZ;
        }
        double mathX = tx, mathY, mathZ;
        if (swapDefaultYZ && angleMode) { mathY = ty; mathZ = tz; } 
        else if (angleMode) { mathY = tz; mathZ = ty; } 
        else { mathY = ty; mathZ = tz; }
        return isInsideElementsLocal(mathX, mathY, mathZ);
    }

    /**
     * Keeps only solid voxels that have an empty neighbour among their 26 neighbours or lie on the
     * region edge. Results go into a new mask so every test reads the unchanged solid mask.
     */
    public void applyHollow() {
        if (blocksSet == 0) return;
        BitSet hollowMask = new BitSet(volume);
        int newBlocksSet = 0;
        for (int i = solidMask.nextSetBit(0); i >= 0; i = solidMask.nextSetBit(i + 1)) {
            // Inverts x + z * width + y * sliceSize; with width 4 and length 3, index 17 gives y
            // 1, z (17 / 4) % 3 = 1 and x 1.
            int y = i / sliceSize;
            int z = (i / width) % length;
            int x = i % width;
            if (isBoundaryVoxel(x, y, z)) {
                hollowMask.set(i);
                newBlocksSet++;
            }
        }
        this.solidMask = hollowMask;
        this.blocksSet = newBlocksSet;
    }

    private boolean isBoundaryVoxel(int x, int y, int z) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    int nx = x + dx, ny = y + dy, nz = z + dz;
                    // Cells past the region edge count as empty, so shapes touching the bounds
                    // keep their outer layer.
                    if (nx < 0 || nx >= width || ny < 0 || ny >= height || nz < 0 || nz >= length) {
                        return true; 
                    }
                    int nIndex = nx + nz * width + ny * sliceSize;
                    if (!solidMask.get(nIndex)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses the marked voxel furthest along direction and moves it back against direction by a
     * radius-based amount plus offset. ZERO is returned when nothing is marked.
     */
    public BlockVector3 calculateSurfaceAnchor(Vector direction, int offset, double radius) {
        if (blocksSet == 0) return BlockVector3.ZERO;
        double dirX = direction.getX(), dirY = direction.getY(), dirZ = direction.getZ();
        BlockVector3 bestPoint = findExtremeSurfacePoint(dirX, dirY, dirZ);
        if (bestPoint != null) {
            return applyAnchorOffset(bestPoint, dirX, dirY, dirZ, offset, radius);
        }
        return BlockVector3.ZERO;
    }

    private BlockVector3 findExtremeSurfacePoint(double dirX, double dirY, double dirZ) {
        double maxDot = -Double.MAX_VALUE;
        BlockVector3 bestPoint = null;
        for (int i = solidMask.nextSetBit(0); i >= 0; i = solidMask.nextSetBit(i + 1)) {
            int y = i / sliceSize;
            int z = (i / width) % length;
            int x = i % width;
            int worldX = bMinX + x, worldY = bMinY + y, worldZ = bMinZ + z;
            // Projection onto direction; strict greater-than keeps the first voxel in index order
            // on ties, meaning lowest Y, then Z, then X.
            double dot = worldX * dirX + worldY * dirY + worldZ * dirZ;
            if (dot > maxDot) {
                maxDot = dot;
                bestPoint = BlockVector3.at(worldX, worldY, worldZ);
            }
        }
        return bestPoint;
    }

    private BlockVector3 applyAnchorOffset(BlockVector3 point, double dirX, double dirY, double dirZ, int offset, double radius) {
        // Eight percent of radius truncated, at least 1: radius 50 gives 4, and offset 2 makes 6,
        // so direction (0,1,0) shifts Y by -6. Direction is not normalized here, so its length
        // scales the shift.
        int smartOffset = Math.max(1, (int) (radius * 0.08));
        int totalOffset = smartOffset + offset;
        int shiftX = (int) Math.round(-dirX * totalOffset);
        int shiftY = (int) Math.round(-dirY * totalOffset);
        int shiftZ = (int) Math.round(-dirZ * totalOffset);
        return BlockVector3.at(point.getX() + shiftX, point.getY() + shiftY, point.getZ() + shiftZ);
    }

    /**
     * Writes each marked voxel shifted by origin. With smearDepth above zero, the lowest voxel of
     * each X/Z column also gets smearDepth blocks filled directly beneath it.
     */
    public void flushToSession(EditSession session, Pattern finalPattern, BlockVector3 origin, int smearDepth) {
        if (blocksSet == 0) return;
        MutableBlockVector3 mutPos = new MutableBlockVector3();
        // A BlockState is itself a Pattern in WorldEdit, so plain blocks skip pattern evaluation
        // and are set directly.
        boolean isSimpleBlock = finalPattern instanceof BlockState;
        BlockState simpleState = isSimpleBlock ? (BlockState) finalPattern : null;

        int offsetX = origin.getX(), offsetY = origin.getY(), offsetZ = origin.getZ();
        // One flag per X/Z column, indexed like a single Y layer of the mask.
        boolean[] columnSmeared = smearDepth > 0 ? new boolean[width * length] : null;

        for (int i = solidMask.nextSetBit(0); i >= 0; i = solidMask.nextSetBit(i + 1)) {
            int y = i / sliceSize;
            // Same decoding as applyHollow, taking the remainder within the layer first.
            int rem = i % sliceSize;
            int z = rem / width;
            int x = rem % width;

            int worldX = bMinX + x + offsetX, worldY = bMinY + y + offsetY, worldZ = bMinZ + z + offsetZ;

            if (smearDepth > 0) {
                // Bits are visited bottom-up, so the first hit per column is its lowest voxel
                int colIdx = x + z * width;
                if (!columnSmeared[colIdx]) {
                    columnSmeared[colIdx] = true;
                    applySmearColumn(session, finalPattern, simpleState, mutPos, worldX, worldY, worldZ, smearDepth);
                }
            }
            setSessionBlock(session, finalPattern, simpleState, mutPos, worldX, worldY, worldZ);
        }
    }

    /**
     * Fills the blocks from one to smearDepth below the given position, e.g. Y 64 with depth 3
     * sets 63, 62 and 61.
     */
    private void applySmearColumn(EditSession session, Pattern pattern, BlockState simpleState, 
                                  MutableBlockVector3 mutPos, int worldX, int worldY, int worldZ, int smearDepth) {
        for (int dy = 1; dy <= smearDepth; dy++) {
            setSessionBlock(session, pattern, simpleState, mutPos, worldX, worldY - dy, worldZ);
        }
    }

    /**
     * Reuses one mutable position for every write. Any exception from a write is swallowed, so one
     * failing block does not stop the rest.
     */
    private void setSessionBlock(EditSession session, Pattern pattern, BlockState simpleState, 
                                 MutableBlockVector3 mutPos, int x, int y, int z) {
        mutPos.setComponents(x, y, z);
        try {
            if (simpleState != null) {
                session.setBlock(mutPos, simpleState);
            } else {
                // The same position serves as both the read and write location for the pattern.
                pattern.apply(session, mutPos, mutPos);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Union of all elements: the point is moved into each element's frame by subtracting its
     * offset, rotating and dividing by its scale, then tested by the shape with that element's
     * noise. The first element that contains it ends the search.
     */
    private boolean isInsideElementsLocal(double mathX, double mathY, double mathZ) {
        for (int i = 0; i < elements.size(); i++) {
            ProceduralTransform e = elements.get(i);
            double lx = mathX - e.ox, ly = mathY - e.oy, lz = mathZ - e.oz;
            if (e.hasRotation) {
                double r_lx = lx * e.rm00 + ly * e.rm01 + lz * e.rm02;
                double r_ly = lx * e.rm10 + ly * e.rm11 + lz * e.rm12;
                double r_lz = lx * e.rm20 + ly * e.rm21 + lz * e.rm22;
                lx = r_lx; ly = r_ly; lz = r_lz;
            }
            lx /= e.sx; ly /= e.sy; lz /= e.sz;
            if (shapeStrategy.isInside(lx, ly, lz, e.noise)) return true;
        }
        return false;
    }
}
