// Stand-in for FAWE's BukkitWorld: WorldEdit's view of a stand-in server World. Blocks are read and
// written through the world's block-state strings; FAWE's chunk queue gets per-chunk readers that
// load sections on demand and write FAWE's changes back, keeping a pre-edit copy for history.
package com.sk89q.worldedit.bukkit;

import com.fastasyncworldedit.core.nbt.FaweCompoundTag;
import com.fastasyncworldedit.core.queue.IChunk;
import com.fastasyncworldedit.core.queue.IChunkGet;
import com.fastasyncworldedit.core.queue.IChunkSet;
import com.fastasyncworldedit.core.queue.IQueueExtent;
import com.fastasyncworldedit.core.queue.implementation.blocks.CharGetBlocks;
import com.fastasyncworldedit.core.queue.implementation.packet.ChunkPacket;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.blocks.BaseItemStack;
import com.sk89q.worldedit.entity.Entity;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.util.SideEffect;
import com.sk89q.worldedit.util.SideEffectSet;
import com.sk89q.worldedit.world.AbstractWorld;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.biome.BiomeTypes;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockTypes;
import com.sk89q.worldedit.world.block.BlockTypesCache;
import com.sk89q.worldedit.world.generation.TreeType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;

public class BukkitWorld extends AbstractWorld {
    private static final Map<String, BlockState> STATES = new ConcurrentHashMap<>();
    private static final int MIN_SECTION = World.MIN_Y >> 4;
    private static final int MAX_SECTION = (World.MAX_Y >> 4) - 1;
    private final World world;

    public BukkitWorld(World world) {
        this.world = world;
    }

    static BlockState state(String id) {
        return STATES.computeIfAbsent(id, BlockState::get);
    }

    @Override
    public String getName() { return world.getName(); }

    @Override
    public String getNameUnsafe() { return world.getName(); }

    @Override
    public String id() { return world.getName(); }

    @Override
    public BlockState getBlock(int x, int y, int z) { return state(world.getState(x, y, z)); }

    @Override
    public BlockState getBlock(BlockVector3 p) { return getBlock(p.x(), p.y(), p.z()); }

    @Override
    public BaseBlock getFullBlock(int x, int y, int z) { return getBlock(x, y, z).toBaseBlock(); }

    @Override
    public BaseBlock getFullBlock(BlockVector3 p) { return getFullBlock(p.x(), p.y(), p.z()); }

    /**
     * Every position reads as plains in this stub, whereas FAWE's BukkitWorld reads the biome from
     * the server world.
     */
    @Override
    public BiomeType getBiomeType(int x, int y, int z) { return BiomeTypes.PLAINS; }

    @Override
    public BiomeType getBiome(BlockVector3 position) { return BiomeTypes.PLAINS; }

    @Override
    public <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 p, B block, SideEffectSet sideEffects) {
        String next = block.toImmutableState().getAsString();
        if (world.getState(p.x(), p.y(), p.z()).equals(next)) return false;
        world.setState(p.x(), p.y(), p.z(), next);
        return true;
    }

    /**
     * Applies and reports no side effects here; FAWE's BukkitWorld applies them through its
     * platform adapter.
     */
    @Override
    public Set<SideEffect> applySideEffects(BlockVector3 position, BlockState previousType, SideEffectSet sideEffectSet) {
        return Set.of();
    }

    /**
     * Never clears anything here, while FAWE empties a container's inventory and returns true.
     */
    @Override
    public boolean clearContainerBlockContents(BlockVector3 position) { return false; }

    /**
     * Drops nothing here; FAWE's BukkitWorld drops the item into the world.
     */
    @Override
    public void dropItem(Vector3 position, BaseItemStack item) {
    }

    /**
     * Only turns the block to air, with no drops, unlike FAWE, which breaks the block naturally.
     */
    @Override
    public void simulateBlockMine(BlockVector3 position) { world.setState(position.x(), position.y(), position.z(), "minecraft:air"); }

    /** A plain tree: a five-block trunk of the type's wood under a ball of its leaves. */
    @Override
    public boolean generateTree(TreeType type, EditSession session, BlockVector3 at) throws MaxChangedBlocksException {
        // The server's own tree generator is not used here, unlike FAWE; the wood comes from the
        // type id, e.g. tall_birch gives birch.
        String wood = type.id().replace("minecraft:", "").replaceAll("^(fancy_|mega_|tall_)|(_tree)$", "");
        BlockState log = BlockTypes.get("minecraft:" + wood + "_log") == null ? BlockTypes.OAK_LOG.getDefaultState()
                : BlockTypes.get("minecraft:" + wood + "_log").getDefaultState();
        BlockState leaves = BlockTypes.get("minecraft:" + wood + "_leaves") == null ? BlockTypes.OAK_LEAVES.getDefaultState()
                : BlockTypes.get("minecraft:" + wood + "_leaves").getDefaultState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 3; dy <= 6; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx * dx + (dy - 5) * (dy - 5) + dz * dz <= 5) session.setBlock(at.add(dx, dy, dz), leaves);
                }
            }
        }
        for (int dy = 0; dy < 5; dy++) session.setBlock(at.add(0, dy, 0), log);
        return true;
    }

    /**
     * A fixed 0, 64, 0 here; FAWE's BukkitWorld returns the server world's spawn location.
     */
    @Override
    public BlockVector3 getSpawnPosition() { return BlockVector3.at(0, 64, 0); }

    /**
     * Does nothing here, whereas FAWE's BukkitWorld asks the server to resend the chunk.
     */
    @Override
    public void refreshChunk(int chunkX, int chunkZ) {
    }

    @Override
    public void sendFakeChunk(Player player, ChunkPacket packet) {
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean tile(int x, int y, int z, FaweCompoundTag tile) { return false; }

    /**
     * No entities are ever listed here, unlike FAWE, which lists the world's entities.
     */
    @Override
    public List<? extends Entity> getEntities() { return List.of(); }

    @Override
    public IChunkGet get(int chunkX, int chunkZ) { return new ChunkGet(chunkX, chunkZ); }

    @Override
    public boolean equals(Object o) { return o instanceof com.sk89q.worldedit.world.World w && w.getName().equals(getName()); }

    @Override
    public int hashCode() { return getName().hashCode(); }

    /** One chunk for FAWE: sections load from the world when first read. */
    private final class ChunkGet extends CharGetBlocks {
        private final AtomicInteger copyKeys = new AtomicInteger();
        private final Map<Integer, ChunkGet> copies = new ConcurrentHashMap<>();
        private volatile boolean createCopy;

        ChunkGet(int chunkX, int chunkZ) {
            super(MIN_SECTION, MAX_SECTION);
            init(chunkX, chunkZ);
        }

        /** Every section of the world exists (an unset one holds air), as in a generated chunk. */
        @Override
        public boolean hasSection(int layer) {
            return layer >= MIN_SECTION && layer <= MAX_SECTION;
        }

        /** Fills a section (index counted from the lowest one) from the world. */
        @Override
        public char[] update(int layer, char[] data, boolean aggressive) {
            char[] out = data == null ? new char[4096] : data;
            String[] section = world.section(getX(), layer, getZ(), false);
            if (section == null) {
                java.util.Arrays.fill(out, (char) BlockTypesCache.ReservedIDs.AIR);
                return out;
            }
            synchronized (section) {
                for (int i = 0; i < 4096; i++) {
                    out[i] = section[i] == null ? (char) BlockTypesCache.ReservedIDs.AIR : state(section[i]).getOrdinalChar();
                }
            }
            return out;
        }

        /** Writes every slot FAWE set (0 means untouched) into the world, after copying what was there. */
        @Override
        public synchronized <T extends Future<T>> T call(IQueueExtent<? extends IChunk> owner, IChunkSet set, Runnable finalize) {
            if (createCopy) {
                ChunkGet copy = new ChunkGet(getX(), getZ());
                for (int layer = MIN_SECTION; layer <= MAX_SECTION; layer++) {
                    if (set.hasSection(layer)) copy.load(layer);
                }
                copies.put(copyKeys.get(), copy);
            }
            for (int layer = MIN_SECTION; layer <= MAX_SECTION; layer++) {
                char[] changes = set.hasSection(layer) ? set.loadIfPresent(layer) : null;
                if (changes == null) continue;
                char[] cached = loadIfPresent(layer);
                for (int i = 0; i < 4096; i++) {
                    char ordinal = changes[i];
                    if (ordinal == 0) continue;
                    int x = (getX() << 4) | (i & 15);
                    int z = (getZ() << 4) | ((i >> 4) & 15);
                    int y = (layer << 4) | (i >> 8);
                    world.setState(x, y, z, BlockTypesCache.states[ordinal].getAsString());
                    if (cached != null) cached[i] = ordinal;
                }
            }
            if (finalize != null) finalize.run();
            return null;
        }

        @Override
        public boolean isCreateCopy() { return createCopy; }

        @Override
        public int setCreateCopy(boolean createCopy) {
            this.createCopy = createCopy;
            return copyKeys.incrementAndGet();
        }

        @Override
        public IChunkGet getCopy(int key) { return copies.remove(key); }

        @Override
        public BiomeType getBiomeType(int x, int y, int z) { return BiomeTypes.PLAINS; }

        /**
         * Full sky light and no emitted light in this stub; FAWE reads both from the chunk.
         */
        @Override
        public int getSkyLight(int x, int y, int z) { return 15; }

        @Override
        public int getEmittedLight(int x, int y, int z) { return 0; }

        /**
         * An all-zero map here, whereas FAWE returns the chunk's own heightmap.
         */
        @Override
        public int[] getHeightMap(com.fastasyncworldedit.core.extent.processor.heightmap.HeightMapType type) { return new int[256]; }

        @Override
        public FaweCompoundTag entity(UUID uuid) { return null; }

        @Override
        public Set<Entity> getFullEntities() { return Set.of(); }

        @Override
        public Map<BlockVector3, FaweCompoundTag> tiles() { return Map.of(); }

        @Override
        public FaweCompoundTag tile(int x, int y, int z) { return null; }

        @Override
        public Collection<FaweCompoundTag> entities() { return List.of(); }

        @Override
        public void setLightingToGet(char[][] lighting, int startSectionIndex, int endSectionIndex) {
        }

        @Override
        public void setSkyLightingToGet(char[][] lighting, int startSectionIndex, int endSectionIndex) {
        }

        @Override
        public void setHeightmapToGet(com.fastasyncworldedit.core.extent.processor.heightmap.HeightMapType type, int[] data) {
        }

        @Override
        public int getMaxY() { return World.MAX_Y - 1; }

        @Override
        public int getMinY() { return World.MIN_Y; }

        @Override
        public void removeSectionLighting(int layer, boolean sky) {
        }
    }
}
