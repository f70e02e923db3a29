package com.bridevan.orion.brush.presentation.gui.settings.widgets.grid;

import com.bridevan.orion.brush.data.BrushState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Collects widget draws by preferred slot and places them in commit. A later widget that asks for
 * a taken slot is moved to the next free slot of a fixed 3x3 block.
 */
public class DynamicGridBuilder {
    private final BrushState state;

    private final Map<Integer, Runnable> exactPlacements = new HashMap<>();
    private final List<Consumer<Integer>> orphans = new ArrayList<>();
    /**
     * Three rows of three, nine indexes apart. The values are copied into an ArrayList because
     * commit removes from it, and a fixed-size Arrays.asList list would reject that.
     */
    private final List<Integer> availableSlots = new ArrayList<>(Arrays.asList(
            14, 15, 16,
            23, 24, 25,
            32, 33, 34
    ));

    public DynamicGridBuilder(BrushState state) {
        this.state = state;
    }

    /**
     * Attempts to inject a functionality into a preferred grid slot.
     * If the slot is already taken by a widget injected earlier,
     * it is queued as an orphan to be filled into an available slot later.
     *
     * @param preferredSlot The ideal slot for this widget
     * @param featureClass  The capability interface class (e.g., Hollowable.class)
     * @param drawAction    Action to render the widget
     */
    public <T> DynamicGridBuilder tryInject(int preferredSlot, Class<T> featureClass, BiConsumer<Integer, T> drawAction) {
        if (featureClass.isInstance(state)) {
            T castedState = featureClass.cast(state);
            
            // The first widget registered for a slot keeps it; every later one for the same slot
            // becomes an orphan.
            if (!exactPlacements.containsKey(preferredSlot)) {
                exactPlacements.put(preferredSlot, () -> drawAction.accept(preferredSlot, castedState));
            } else {
                orphans.add((slot) -> drawAction.accept(slot, castedState));
            }
        }
        return this;
    }

    /**
     * Variant of tryInject that only injects when the given condition holds.
     */
    public DynamicGridBuilder tryInjectIf(int preferredSlot, boolean condition, Consumer<Integer> drawAction) {
        if (condition) {
            if (!exactPlacements.containsKey(preferredSlot)) {
                exactPlacements.put(preferredSlot, () -> drawAction.accept(preferredSlot));
            } else {
                orphans.add(drawAction);
            }
        }
        return this;
    }

    /**
     * Process all exact placements first, then fill out the orphaned functions
     * into the remaining available slots.
     */
    public void commit() {
        // HashMap iteration means exact placements draw in no fixed order. This loop consumes
        // availableSlots, so each builder can commit only once.
        for (Map.Entry<Integer, Runnable> entry : exactPlacements.entrySet()) {
            entry.getValue().run();
            // The Integer key selects remove(Object), which removes the slot value rather than an
            // index. A preferred slot outside the block is simply not found and removes nothing.
            availableSlots.remove(entry.getKey()); 
        }

        // Orphans take the free slots in ascending order, in the order they were registered. Once
        // the nine slots run out, the remaining orphans are not drawn.
        for (Consumer<Integer> orphan : orphans) {
            if (!availableSlots.isEmpty()) {
                int nextFreeSlot = availableSlots.remove(0);
                orphan.accept(nextFreeSlot);
            }
        }
    }
}
