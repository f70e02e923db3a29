/*
 * Memoizes chunk reads from a WorldEdit world for the lifetime of one instance: each chunk is
 * fetched from the world at most once and kept in a map that is never cleared. The most recently
 * returned chunk is checked first, so repeated hits on the same chunk skip the map lookup.
 */
package com.bridevan.orion.framework.integration.fawe;

import com.fastasyncworldedit.core.queue.IChunkGet;
import com.sk89q.worldedit.world.World;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public final class ChunkAccessCache {

    private final World world;
    private final Long2ObjectOpenHashMap<IChunkGet> cacheMap;
    private long lastChunkKey = Long.MAX_VALUE;
    private IChunkGet lastChunk = null;

    public ChunkAccessCache(World world) {
        this.world = world;
        this.cacheMap = new Long2ObjectOpenHashMap<>();
    }

    public IChunkGet getChunk(int cx, int cz) {
        // Packs chunk x into the high 32 bits and chunk z into the low 32 bits
        long cKey = ((long) cx) << 32 | cz & 0xFFFFFFFFL;
        // Example: cx = 1, cz = -1 gives key 0x00000001FFFFFFFF; without the mask, the negative cz
        // would sign-extend over the cx bits.
        if (cKey != this.lastChunkKey) {
            this.lastChunk = this.cacheMap.get(cKey);
            if (this.lastChunk == null) {
                this.lastChunk = world.get(cx, cz);
                this.cacheMap.put(cKey, this.lastChunk);
            }
            this.lastChunkKey = cKey;
        }
        return this.lastChunk;
    }
}
