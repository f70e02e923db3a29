/*
 * Blurs a flattened 3D scalar field by three 1D convolutions with one kernel, along X, then Z,
 * then Y. The indexing implies the layout i = x + width * (z + length * y). Each pass is split
 * into index ranges run on the shared executor, and it finishes before the next pass starts
 * because it reads the previous pass's buffer. Data flows input → temp → output → temp, so temp is
 * returned.
 */
package com.bridevan.orion.math;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class VolumetricBlur {

    private VolumetricBlur() {}

    /**
     * kernel needs 2 * radius + 1 entries, with its centre at index radius. input is only read.
     * Values of 0 or below add nothing, and neighbours outside the grid are skipped rather than
     * clamped, so with a kernel summing to 1 border cells come out lower.
     */
    public static float[] blur(float[] input, int width, int height, int length, int radius, float[] kernel, AsyncExecutor asyncExecutor) {
        int volume = width * height * length;
        float[] temp = new float[volume];
        float[] output = new float[volume];

        int processors = Runtime.getRuntime().availableProcessors();
        // Keeps batches at 1000 cells or more. A volume of 8000 on 8 processors gives 1001, so 8
        // tasks; a volume of 500 runs as one task.
        int batchSize = Math.max(1000, volume / processors + 1);

        // Pass X
        runParallel(volume, batchSize, asyncExecutor, (start, end) -> {
            for (int i = start; i < end; ++i) {
                float sum = 0;
                int x = i % width;
                for (int k = -radius; k <= radius; ++k) {
                    int nx = x + k;
                    // Without this bound, i + k would read the end of the previous row or the
                    // start of the next one.
                    if (nx < 0 || nx >= width) continue;
                    float val = input[i + k];
                    if (val > 0) sum += val * kernel[k + radius];
                }
                temp[i] = sum;
            }
        });

        // Pass Z
        runParallel(volume, batchSize, asyncExecutor, (start, end) -> {
            for (int i = start; i < end; ++i) {
                float sum = 0;
                // Z has stride width in this layout, so a neighbour k steps away in Z is at i + k
                // * width.
                int z = (i / width) % length;
                for (int k = -radius; k <= radius; ++k) {
                    int nz = z + k;
                    if (nz < 0 || nz >= length) continue;
                    float val = temp[i + k * width];
                    if (val > 0) sum += val * kernel[k + radius];
                }
                output[i] = sum;
            }
        });

        // Pass Y
        int strideY = width * length;
        // Y is the outermost axis, with stride width * length, so i / strideY gives y directly.
        runParallel(volume, batchSize, asyncExecutor, (start, end) -> {
            for (int i = start; i < end; ++i) {
                float sum = 0;
                int y = i / strideY;
                for (int k = -radius; k <= radius; ++k) {
                    int ny = y + k;
                    if (ny < 0 || ny >= height) continue;
                    float val = output[i + k * strideY];
                    if (val > 0) sum += val * kernel[k + radius];
                }
                temp[i] = sum;
            }
        });

        // After the Y pass, temp holds the final result, while output still holds the X-then-Z
        // intermediate.
        return temp;
    }

    private interface BlurTask {
        void compute(int start, int end);
    }

    /**
     * Splits [0, volume) into contiguous ranges, one task each. Each task writes only its own
     * range of one destination buffer and reads another buffer, so tasks do not share cells.
     * invokeAll blocks until every task is done, and get then rethrows any task's failure. A
     * volume of 0 creates no tasks.
     */
    private static void runParallel(int volume, int batchSize, AsyncExecutor asyncExecutor, BlurTask taskLogic) {
        List<Callable<Void>> tasks = new ArrayList<>();
        for (int i = 0; i < volume; i += batchSize) {
            final int start = i;
            final int end = Math.min(i + batchSize, volume);
            tasks.add(() -> {
                taskLogic.compute(start, end);
                return null;
            });
        }
        try {
            List<Future<Void>> futures = asyncExecutor.getExecutor().invokeAll(tasks);
            for (Future<Void> f : futures) f.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // Unwraps the task's own exception, so the RuntimeException carries the real cause
            // rather than the ExecutionException wrapper.
            throw new RuntimeException(e.getCause());
        }
    }
}
