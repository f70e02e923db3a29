/*
 * Gives brush states default behavior (GENERIC type, no orientation caching, no desync recreation)
 * and a storage key built from the brush type and the bound material or id; Lombok generates the
 * accessors the BrushState contract relies on.
 */
package com.bridevan.orion.brush.data;

import com.bridevan.orion.brush.data.enums.OrionBrushType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Abstract baseline implementation for simple brush tools.
 */
@Getter
@Setter
@NoArgsConstructor
public abstract class BaseBrushState implements BrushState {
    public Material tool;

    public boolean persistent = false;
    public int orderIndex = 0;
    public String id;

    public BaseBrushState(Material tool) {
        this.tool = tool;
    }

    @Override
    public String getStorageKey() {
        // The prefix comes from getBrushType, so a subclass that overrides the type changes its
        // key; GENERIC with STONE gives generic_stone, and no tool with no id gives
        // generic_unbound.
        String prefix = getBrushType().name().toLowerCase() + "_";
        if (tool == null) {
            return prefix + (id != null ? id : "unbound");
        }
        return prefix + tool.name().toLowerCase();
    }

    @Override
    public OrionBrushType getBrushType() {
        return OrionBrushType.GENERIC;
    }

    @Override
    public void cachePlayerOrientation(Player player) {
    }

    @Override
    public boolean needsRecreationOnDesync() {
        return false;
    }
}
