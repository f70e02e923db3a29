package com.bridevan.orion.brush.data;

import com.bridevan.orion.brush.data.enums.OrionBrushType;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Represents the state of a brush tool bound to a {@link Material}.
 * <p>
 * Specific behaviors (like scaling or patterns) are handled by separate capability interfaces.
 */
public interface BrushState {

    /**
     * Gets the material this brush state is bound to.
     *
     * @return The bound Material, or null if unbound.
     */
    Material getTool();

    /**
     * Gets the persistence flag.
     *
     * @return True if the state is persistent.
     */
    boolean isPersistent();

    /**
     * Sets the persistence flag.
     *
     * @param persistent True to make the tool state persistent.
     */
    void setPersistent(boolean persistent);

    /**
     * Gets the identifier for this tool.
     *
     * @return The string ID, or null if not set.
     */
    String getId();

    /**
     * Sets the identifier for this tool.
     *
     * @param id The identifier.
     */
    void setId(String id);

    /**
     * Builds the storage key for this brush state.
     *
     * @return The storage key.
     */
    String getStorageKey();

    /**
     * Retrieves the brush type of this instance.
     *
     * @return The {@link OrionBrushType}.
     */
    OrionBrushType getBrushType();

    /**
     * Caches the player's orientation.
     *
     * @param player The player triggering the action.
     */
    default void cachePlayerOrientation(Player player) {
        // No orientation is cached by default.
    }

    /**
     * Retrieves the order index of this tool.
     *
     * @return The order index.
     */
    int getOrderIndex();

    /**
     * Sets the order index of this tool.
     *
     * @param orderIndex The order index.
     */
    void setOrderIndex(int orderIndex);

    /**
     * Determines whether this tool state needs to be recreated on desync.
     *
     * @return True if this brush needs to be recreated on desync.
     */
    default boolean needsRecreationOnDesync() {
        // By default a desync never forces the state to be rebuilt.
        return false;
    }

    /**
     * Gets a short text identifying this brush in the GUI.
     *
     * @return The GUI identifier.
     */
    default String getGuiIdentifier() {
        // This fallback label is shown unless an implementation supplies its own.
        return "Unknown";
    }

    /**
     * Queries whether this brush tool currently holds an active buffer.
     *
     * @return True if the tool has an active buffer.
     */
    default boolean hasActiveBuffer() {
        // The default reports no buffer, so implementations that hold one must override it.
        return false;
    }

    /**
     * Resolves the sort priority for this brush tool: 2 for persistent tools, 1 otherwise.
     *
     * @return The integer sort priority.
     */
    default int getSortPriority() {
        // Only persistence affects the default priority: persistent tools get 2 and all others 1,
        // regardless of order index.
        return isPersistent() ? 2 : 1;
    }
}
