/*
 * Parses and remaps block pattern arguments. splitPatternArg splits a comma-separated list but
 * keeps commas that sit inside square-bracket state sections. resolveRelatedPattern swaps a single
 * block state for a related block type whose id ends in a given suffix. It splits the id into
 * namespace and name, builds up to two candidate ids, and returns the default state of the first
 * candidate the block registry knows; otherwise it returns the pattern unchanged.
 */
package com.bridevan.orion.mapping.block;

import com.google.inject.Singleton;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class BlockVariantMapper {

    public List<String> splitPatternArg(String input) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inBrackets = false;

        // Example: "stone,oak_stairs[facing=north,half=top]" gives ["stone",
        // "oak_stairs[facing=north,half=top]"]. Brackets set a single flag rather than a depth
        // count.
        for (char c : input.toCharArray()) {
            if (c == '[') {
                inBrackets = true;
            } else if (c == ']') {
                inBrackets = false;
            }

            if (c == ',' && !inBrackets) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last segment is always added, so an empty input gives one empty string and a
        // trailing comma gives an empty last element.
        parts.add(current.toString());
        return parts;
    }

    public Pattern resolveRelatedPattern(Pattern pattern, String targetSuffix) {
        // Only a single block state can be remapped; any other kind of pattern passes through
        // unchanged.
        if (!(pattern instanceof BlockStateHolder<?> holder)) {
            return pattern;
        }

        String id = holder.getBlockType().id();

        // The check runs on the full namespaced id; for example, minecraft:oak_stairs with suffix
        // "_stairs" returns at once.
        if (id.endsWith(targetSuffix)) {
            return pattern;
        }

        String namespace = extractNamespace(id);
        String name = extractName(id);

        List<String> candidates = generateCandidates(namespace, name, targetSuffix);

        BlockType matchingType = findMatchingBlockType(candidates);

        // The default state is returned, so property values of the original state are not carried
        // over.
        return matchingType != null ? matchingType.getDefaultState() : pattern;
    }

    private BlockType findMatchingBlockType(List<String> candidates) {
        for (String candidate : candidates) {
            BlockType type = BlockTypes.get(candidate);
            if (type != null) return type;
        }
        return null;
    }

    private List<String> generateCandidates(String namespace, String name, String targetSuffix) {
        List<String> candidates = new ArrayList<>();

        // Trace: name "oak_planks" with suffix "_stairs" strips to "oak", giving
        // "minecraft:oak_stairs" and then "minecraft:oak_planks_stairs". The stripped form comes
        // first, so it wins when both ids exist.
        String strippedBase = stripKnownSuffix(name);

        if (strippedBase != null) {
            candidates.add(namespace + strippedBase + targetSuffix);
        }

        candidates.add(namespace + name + targetSuffix);

        return candidates;
    }

    private String stripKnownSuffix(String name) {
        if (name.endsWith("_stairs")) return name.substring(0, name.length() - 7);
        if (name.endsWith("_slab")) return name.substring(0, name.length() - 5);
        if (name.endsWith("_planks")) return name.substring(0, name.length() - 7);
        if (name.endsWith("_block")) return name.substring(0, name.length() - 6);
        // Only the final "s" is cut, so "stone_bricks" becomes "stone_brick", and with "_slab"
        // that gives "stone_brick_slab".
        if (name.endsWith("bricks")) return name.substring(0, name.length() - 1);

        // The general plural rule skips double-s endings such as "glass", where the s belongs to
        // the word.
        if (name.endsWith("s") && !name.endsWith("ss")) {
            return name.substring(0, name.length() - 1);
        }

        return null;
    }

    private String extractNamespace(String id) {
        int separatorIndex = id.indexOf(':');
        // The namespace keeps its colon so candidates can be built by plain concatenation; an id
        // with no colon falls back to "minecraft:".
        return separatorIndex != -1 ? id.substring(0, separatorIndex + 1) : "minecraft:";
    }

    private String extractName(String id) {
        int separatorIndex = id.indexOf(':');
        return separatorIndex != -1 ? id.substring(separatorIndex + 1) : id;
    }
}
