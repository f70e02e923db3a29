/*
 * Turns a set of Bukkit materials plus a whitelist or blacklist flag into an unmodifiable set of
 * WorldEdit block types. Results are memoized in a concurrent map that lives as long as this
 * singleton. Before conversion, AIR is removed from whitelists and added to blacklists.
 * getEffectiveIgnoreTypes combines the cached set for a state's ignore list with the type of a
 * clicked block, building a new set on each call.
 */
package com.bridevan.orion.mapping.block;

import com.bridevan.orion.brush.data.capabilities.IgnoreListable;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.block.Block;

@Singleton
public class BlockTypeCacheService {

    /**
     * Keyed by the string from generateKey; entries are never removed, so one entry builds up for
     * each distinct material set and mode.
     */
    private final ConcurrentHashMap<String, Set<BlockType>> cache = new ConcurrentHashMap<>();

    public Set<BlockType> getBlockTypes(Set<Material> materials, boolean isWhitelist) {
        String key = generateKey(materials, isWhitelist);
        // computeIfAbsent runs the conversion at most once per key even under concurrent calls,
        // and equal sets share one entry whatever their iteration order, because the key is
        // sorted.
        return cache.computeIfAbsent(key, k -> convertAndAdapt(materials, isWhitelist));
    }

    private String generateKey(Set<Material> materials, boolean isWhitelist) {
        String prefix = isWhitelist ? "WL_" : "BL_";

        // Null and empty share one key, and both convert alike because applyAirInvariant treats
        // null as empty; for example, an empty blacklist yields just the AIR block type.
        if (materials == null || materials.isEmpty()) {
            return prefix + "EMPTY";
        }

        // Example: whitelist {STONE, DIRT} gives the key "WL_DIRT,STONE".
        String matKey = materials.stream()
                .map(Enum::name)
                .sorted()
                .collect(Collectors.joining(","));

        return prefix + matKey;
    }

    private Set<BlockType> convertAndAdapt(Set<Material> materials, boolean isWhitelist) {
        Set<Material> adapted = applyAirInvariant(materials, isWhitelist);

        Set<BlockType> result = convertToBlockTypes(adapted);

        // The same cached set is handed to every caller, so it is wrapped to keep one caller from
        // changing what the others receive.
        return Collections.unmodifiableSet(result);
    }

    private Set<Material> applyAirInvariant(Set<Material> materials, boolean isWhitelist) {
        // Works on a copy, so the caller's set, which may itself be unmodifiable, is never
        // changed.
        Set<Material> adapted = new HashSet<>(materials != null ? materials : Collections.emptySet());

        // Example: whitelist {AIR, STONE} becomes {STONE}; blacklist {STONE} becomes {STONE, AIR}.
        if (isWhitelist) {
            adapted.remove(Material.AIR);
        } else {
            adapted.add(Material.AIR);
        }
        return adapted;
    }

    private Set<BlockType> convertToBlockTypes(Set<Material> materials) {
        Set<BlockType> result = new HashSet<>(materials.size());

        for (Material m : materials) {
            // Materials that are not blocks are dropped silently, so the result can hold fewer
            // types than the input.
            if (m.isBlock()) {
                try {
                    result.add(BukkitAdapter.asBlockType(m));
                } catch (Exception ignored) {
                    // Edge cases where Material does not map directly to a BlockType
                }
            }
        }
        return result;
    }

    public Set<BlockType> getEffectiveIgnoreTypes(IgnoreListable state, Block targetBlock) {
        // A fresh mutable set is needed because the cached set is unmodifiable and the clicked
        // type is added on top of it.
        Set<BlockType> effectiveIgnore = new HashSet<>();

        if (state.getIgnoreMaterials() != null) {
            effectiveIgnore.addAll(getBlockTypes(state.getIgnoreMaterials(), state.isIgnoreWhitelist()));
        }

        // The clicked block's type is added whatever the whitelist flag says.
        if (state.isUseTargetBlock() && targetBlock != null) {
            BlockType clickedType = extractTargetBlockType(targetBlock);
            effectiveIgnore.add(clickedType);
        }

        return effectiveIgnore;
    }

    private BlockType extractTargetBlockType(Block targetBlock) {
        return BukkitAdapter.adapt(targetBlock.getBlockData()).getBlockType();
    }
}
