/*
 * Moves brush state between a player session and a snapshot: extract copies only the persistent
 * brushes from the session's SessionBrushData into a new map keyed by each state's storage key,
 * and restore puts each stored state back under its own tool.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.snapshot.LightweightSessionExtractor;
import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * Copies persistent brush state between the session's {@link SessionBrushData}
 * and the snapshot's brush map.
 */
@Singleton
public class BrushSnapshotExtractor implements LightweightSessionExtractor {

    @Inject
    public BrushSnapshotExtractor() {}

    @Override
    public void extract(OrionPlayerSession session, OrionSnapshot snapshot) {
        // Replacing the map instead of adding to the old one means brushes removed from the
        // session since the last extract do not linger in the snapshot.
        snapshot.brushesData = new HashMap<>();
        for (BrushState state : session.getComponent(SessionBrushData.class).getBrushesData().values()) {
            if (state.isPersistent()) {
                snapshot.brushesData.put(state.getStorageKey(), state);
            }
        }
    }

    @Override
    public void restore(OrionPlayerSession session, OrionSnapshot snapshot) {
        if (snapshot.brushesData == null || snapshot.brushesData.isEmpty()) return;
        SessionBrushData bd = session.getComponent(SessionBrushData.class);
        for (BrushState state : snapshot.brushesData.values()) {
            // States with a null or AIR tool are skipped because restore keys each state by its
            // tool, not by the storage key it was saved under.
            if (state != null && state.getTool() != null && state.getTool() != Material.AIR) {
                bd.putBrushSettings(state.getTool(), state);
            }
        }
    }
}
