/*
 * Copies property values from an existing block state onto the default state of another block
 * type, matching properties by name. For each (old type, new type) pair, buildPlan runs once to
 * pair up the old type's properties with same-named properties on the new type, and the plan is
 * cached. transfer then walks the cached plan and copies each old value only if the new property
 * lists it among its values. Anything the plan leaves out keeps the new type's default.
 */
package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.registry.state.Property;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class ShapeAwareStateTransferor {

    private final BlockShapeClassifier classifier;

    /**
     * Keyed by the shape category of the target type. For leaves the source's distance is never
     * carried over, so the target keeps its default distance.
     */
    private static final Map<BlockShapeCategory, Set<String>> SKIPPED_PROPERTIES = new EnumMap<>(BlockShapeCategory.class);

    static {
        SKIPPED_PROPERTIES.put(BlockShapeCategory.LEAVES, Set.of("distance"));
    }

    private record TransferPlan(Property<?>[] oldProps, Property<?>[] newProps) {
    }

    /**
     * Plans are keyed by key(old, new), and computeIfAbsent builds each pair's plan once even when
     * threads race.
     */
    private final ConcurrentHashMap<Long, TransferPlan> planCache = new ConcurrentHashMap<>();

    @Inject
    public ShapeAwareStateTransferor(BlockShapeClassifier classifier) {
        this.classifier = classifier;
    }

    public BlockState transfer(BlockStateHolder<?> oldState, BlockType newType) {
        BlockType oldType = oldState.getBlockType();
        TransferPlan plan = planCache.computeIfAbsent(key(oldType, newType), k -> buildPlan(oldType, newType));

        // Starting from the default state means any property not in the plan, or with no value in
        // the old state, keeps the new type's default.
        BlockState result = newType.getDefaultState();
        Map<Property<?>, Object> oldStates = oldState.getStates();
        for (int i = 0; i < plan.oldProps.length; i++) {
            // The value comes from the actual old state, not its default. The plan only decides
            // which properties to read.
            Object rawValue = oldStates.get(plan.oldProps[i]);
            if (rawValue != null) {
                // The raw type lets a value read through the old property be passed to the new
                // property, whose value type isn't known at compile time.
                @SuppressWarnings({"unchecked", "rawtypes"})
                Property prop = plan.newProps[i];
                result = applyIfValid(result, prop, rawValue);
            }
        }
        return result;
    }

    private TransferPlan buildPlan(BlockType oldType, BlockType newType) {
        BlockShapeCategory newCategory = classifier.classify(newType);
        Set<String> skipped = SKIPPED_PROPERTIES.get(newCategory);

        // The default state's keys serve as the full list of the old type's properties. oldProps
        // and newProps are filled at the same indexes, so index i pairs an old property with its
        // new counterpart.
        Map<Property<?>, Object> oldDefaultStates = oldType.getDefaultState().getStates();
        List<Property<?>> oldProps = new ArrayList<>(oldDefaultStates.size());
        List<Property<?>> newProps = new ArrayList<>(oldDefaultStates.size());
        for (Property<?> oldProp : oldDefaultStates.keySet()) {
            String name = oldProp.getName();
            if (skipped != null && skipped.contains(name)) continue;
            Property<?> newProp = newType.getProperty(name);
            // A property the new type doesn't have is dropped from the plan.
            if (newProp == null) continue;
            oldProps.add(oldProp);
            newProps.add(newProp);
        }
        return new TransferPlan(oldProps.toArray(Property[]::new), newProps.toArray(Property[]::new));
    }

    // Packs both internal ids into one long: old id in the high 32 bits, new id in the low 32 bits.
    private static long key(BlockType oldType, BlockType newType) {
        // Masking the new id stops sign extension from disturbing the old id's high bits. Because
        // the low half of the shifted value is zero, the XOR acts as an OR.
        return ((long) oldType.getInternalId() << 32) ^ (newType.getInternalId() & 0xFFFFFFFFL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState applyIfValid(BlockState state, Property property, Object rawValue) {
        // Same-named properties may accept different value sets. A value the target property
        // doesn't list is ignored, and the state is returned unchanged.
        if (!property.getValues().contains(rawValue)) {
            return state;
        }
        return state.with(property, rawValue);
    }
}
