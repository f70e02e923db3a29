/*
 * Describes one brush kind to the rest of the plugin: its ID, icon, sort order, the state class
 * holding its settings and a factory for default settings. The type parameter ties the settings
 * class and the factory result to the same state type.
 */
package com.bridevan.orion.brush.api;

import com.bridevan.orion.brush.data.BaseBrushState;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Descriptor for a specific Brush feature.
 * 
 * @param <S> The specific BrushState class associated with this feature.
 */
public interface BrushFeature<S extends BaseBrushState> {

    /**
     * Unique identifier for the brush.
     */
    @NotNull
    String getId();

    /**
     * Icon material representing the brush.
     */
    @NotNull
    Material getIcon();

    /**
     * The state class holding this brush's settings.
     */
    @NotNull
    Class<S> getSettingsClass();

    /**
     * Create a new instance of the settings class with defaults.
     */
    @NotNull
    S createDefaultSettings();

    /**
     * Sort order of this brush.
     */
    int getOrder();

    /**
     * Whether the player has permission to use this brush.
     */
    default boolean hasPermission(Player player) {
        // By default every player may use the brush; features override this to check a permission.
        return true;
    }
}
