/*
 * Builds the list of brushes shown in the brush selector GUI. Before reading anything, it syncs
 * the player's current main-hand tool through BrushSyncService, so FAWE-side changes are
 * snapshotted first. The PRESETS filter yields an empty list, and any other filter lists the
 * player's active BrushState objects, keeping only those the player may use according to
 * OrionBrushRegistry.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.brush.OrionBrushRegistry;
import com.bridevan.orion.brush.api.BrushFeature;
import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.presentation.gui.selector.BrushSelectorPresenter;
import com.bridevan.orion.brush.presentation.gui.selector.BrushSelectorSession;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

@Singleton
public class BrushQueryService {

    private final BrushStateManager brushStateManager;
    private final BrushSyncService brushSyncService;
    private final OrionBrushRegistry orionBrushRegistry;
    private final Gson gson;

    @Inject
    public BrushQueryService(
            BrushStateManager brushStateManager,
            BrushSyncService brushSyncService,
            OrionBrushRegistry orionBrushRegistry,
            Gson gson) {
        this.brushStateManager = brushStateManager;
        this.brushSyncService = brushSyncService;
        this.orionBrushRegistry = orionBrushRegistry;
        this.gson = gson;
    }

    public List<BrushSelectorPresenter.BrushViewItem> getMergedBrushes(Player player, BrushSelectorSession.BrushFilter filter) {
        // This sync runs even for the PRESETS filter, before the early return.
        brushSyncService.syncActiveTool(player);

        if (filter == BrushSelectorSession.BrushFilter.PRESETS) {
            return new ArrayList<>();
        }

        return getPersonalBrushes(player);
    }

    private List<BrushSelectorPresenter.BrushViewItem> getPersonalBrushes(Player player) {
        final List<BrushSelectorPresenter.BrushViewItem> result = new ArrayList<>();

        // Entries that are not BrushState instances are silently skipped.
        for (Object obj : brushStateManager.getAllActiveBrushes(player)) {
            if (obj instanceof BrushState state) {
                if (!hasAccess(player, state)) continue;
                result.add(createPersonalViewItem(state));
            }
        }
        return result;
    }

    private boolean hasAccess(Player player, BrushState state) {
        // The registry id is derived from the enum name in lower case under the ROOT locale, so a
        // type named PLUMP is looked up as "plump".
        String brushId = state.getBrushType().name().toLowerCase(Locale.ROOT);
        BrushFeature<?> feature = orionBrushRegistry.get(brushId);
        // A brush type with no registered feature is allowed through, while a registered feature
        // decides through its own permission check.
        return feature == null || feature.hasPermission(player);
    }

    private BrushSelectorPresenter.BrushViewItem createPersonalViewItem(BrushState state) {
        return new BrushSelectorPresenter.BrushViewItem(state);
    }
}
