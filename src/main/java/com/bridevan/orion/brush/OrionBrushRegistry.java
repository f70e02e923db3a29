/*
 * Holds brush feature descriptors in a map keyed by feature ID that keeps registration order, so
 * getAll lists them in the order register was called; get and has return null and false for
 * unknown IDs.
 */
package com.bridevan.orion.brush;

import com.bridevan.orion.brush.api.BrushFeature;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Central registry for all Orion brushes, keyed by feature ID in registration order.
 */
@Singleton
public class OrionBrushRegistry {

    private final Map<String, BrushFeature<?>> features = new LinkedHashMap<>();

    @Inject
    public OrionBrushRegistry() {
    }

    public void register(BrushFeature<?> feature) {
        // Checked before the put, so a duplicate ID throws and leaves the first registration in
        // place.
        if (features.containsKey(feature.getId())) {
            throw new IllegalArgumentException("Brush feature with ID '" + feature.getId() + "' is already registered!");
        }
        features.put(feature.getId(), feature);
    }

    @Nullable
    public BrushFeature<?> get(String id) {
        return features.get(id);
    }

    @Unmodifiable
    public Collection<BrushFeature<?>> getAll() {
        // This is a read-only view backed by the map, so later registrations also appear in it.
        return Collections.unmodifiableCollection(features.values());
    }

    public boolean has(String id) {
        return features.containsKey(id);
    }
}
