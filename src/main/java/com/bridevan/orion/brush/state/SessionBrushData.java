/*
 * Keeps one session's brush states in two concurrent maps: one keyed by the tool material a brush
 * is bound to, and one keyed by the brush's own id for brushes bound to no tool. Each accessor
 * ignores null input instead of passing it on.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class SessionBrushData {
    private final Map<Material, BrushState> brushesData = new ConcurrentHashMap<>();


    private final Map<String, BrushState> unboundBrushes = new ConcurrentHashMap<>();

    public BrushState getBrushSettings(Material tool) {
        if (tool == null) return null;
        return this.brushesData.get(tool);
    }

    public void putBrushSettings(Material tool, BrushState settings) {
        // ConcurrentHashMap rejects null keys and values, so this guard turns a null tool or state
        // into a no-op instead of an exception.
        if (tool == null || settings == null) return;
        this.brushesData.put(tool, settings);
    }

    public void removeBrushSettings(Material tool) {
        if (tool == null) return;
        this.brushesData.remove(tool);
    }


    public void putUnboundBrush(BrushState settings) {
        // A later brush with the same id replaces the earlier one.
        if (settings == null || settings.getId() == null) return;
        this.unboundBrushes.put(settings.getId(), settings);
    }

    public BrushState getUnboundBrush(String id) {
        if (id == null) return null;
        return this.unboundBrushes.get(id);
    }

    public void removeUnboundBrush(String id) {
        if (id == null) return;
        this.unboundBrushes.remove(id);
    }
}
