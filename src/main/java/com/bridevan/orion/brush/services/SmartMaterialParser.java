package com.bridevan.orion.brush.services;

import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.registry.LegacyMapper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

@Singleton
public class SmartMaterialParser {

    /**
     * Data carrier for parsing results.
     * Returns both the valid Materials and the original strings that failed parsing
     * so the caller can decide how to handle errors.
     */
    public record ParsedMaterials(Set<Material> valid, List<String> invalid) {}

    /**
     * Returns null for null, empty or unresolvable input. A name that matches a non-block material
     * is not accepted and falls through to the numeric check.
     */
    private Material parseSingle(String input) {
        if (input == null || input.isEmpty()) return null;

        Material mat = Material.matchMaterial(input);
        if (mat != null && mat.isBlock()) return mat;

        // Legacy numeric form "id" or "id:data"
        if (input.matches("^\\d+(:\\d+)?$")) {
            // Any failure here, such as an id too large for int, yields null instead of
            // propagating.
            try {
                String[] parts = input.split(":");
                int id = Integer.parseInt(parts[0]);
                int data = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;

                BlockState state = LegacyMapper.getInstance().getBlockFromLegacy(id, data);
                return state == null ? null : BukkitAdapter.adapt(state.getBlockType());
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Resolves ignore mask names into Material enums.
     *
     * @param rawNames List of strings to parse.
     * @return A record containing both valid materials and a list of invalid raw strings.
     */
    public ParsedMaterials resolveIgnoreMaterials(List<String> rawNames) {
        // The EnumSet collapses duplicate materials. Invalid keeps every failing string in input
        // order, including duplicates and nulls.
        Set<Material> valid = EnumSet.noneOf(Material.class);
        List<String> invalid = new ArrayList<>();

        // Null or empty input still yields two empty, mutable collections.
        if (rawNames == null || rawNames.isEmpty()) {
            return new ParsedMaterials(valid, invalid);
        }

        for (String rawName : rawNames) {
            Material mat = parseSingle(rawName);
            if (mat != null) {
                valid.add(mat);
            } else {
                invalid.add(rawName);
            }
        }

        return new ParsedMaterials(valid, invalid);
    }
}
