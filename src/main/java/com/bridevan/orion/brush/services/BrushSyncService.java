/*
 * Keeps Orion's stored brush state and FAWE's live brush bindings in step for a player's tool.
 * syncStateToSnapshot copies a FAWE brush into a snapshot; it runs on GUI navigation, on quit, and
 * through savePassiveTool. restoreActiveTool goes the other way: it classifies the slot with
 * FaweIntegrationService.classifySlot, re-creates or re-injects the brush, and records a slot
 * receipt. Both directions skip a null tool, air, a block or a GENERIC brush, and a FOREIGN
 * verdict deletes the stored settings.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.fawe.receipt.SlotVerdict;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.gui.events.OrionGuiNavigationEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

@Singleton
public class BrushSyncService implements Listener {

    private final BrushStateManager brushStateManager;
    private final FaweIntegrationService faweIntegrationService;
    private final BrushManager brushManager;

    @Inject
    public BrushSyncService(
            BrushStateManager brushStateManager,
            FaweIntegrationService faweIntegrationService,
            BrushManager brushManager) {
        this.brushStateManager = brushStateManager;
        this.faweIntegrationService = faweIntegrationService;
        this.brushManager = brushManager;
    }

    @EventHandler
    public void onGuiNavigation(OrionGuiNavigationEvent event) {
        if (event.getPlayer() != null) {
            syncActiveTool(event.getPlayer());
        }
    }

    /**
     * A null player is ignored.
     */
    public void syncActiveTool(Player player) {
        if (player == null) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item != null) {
            syncStateToSnapshot(player, item.getType());
        }
    }

    public void savePassiveTool(Player player, ItemStack item) {
        if (player == null || item == null) return;
        syncStateToSnapshot(player, item.getType());
    }

    /**
     * Returns true only when a brush is live in the slot once the call ends. A null or invalid
     * item, a missing state, a GENERIC type, a FOREIGN slot, an unmatched UNKNOWN slot or a failed
     * restore all return false.
     */
    public boolean restoreActiveTool(Player player, ItemStack item) {
        if (item == null || isInvalidTool(item.getType())) {
            return false;
        }

        Material tool = item.getType();
        BrushState state = brushStateManager.resolveActiveState(player, tool);
        if (state == null) {
            return false;
        }

        // The orientation is cached before the GENERIC check, so GENERIC states are updated too
        // even though they are never restored.
        state.cachePlayerOrientation(player);

        if (state.getBrushType() == OrionBrushType.GENERIC) {
            return false;
        }

        SlotVerdict verdict = faweIntegrationService.classifySlot(player, tool);
        return applyVerdict(player, tool, state, verdict);
    }

    /**
     * The enum switch has no default branch, so adding a SlotVerdict constant will not compile
     * until it is handled here.
     */
    private boolean applyVerdict(Player player, Material tool, BrushState state, SlotVerdict verdict) {
        return switch (verdict) {
            case FOREIGN -> discardStaleState(player, tool);
            case UNKNOWN -> handleUnknownSlot(player, tool, state);
            case WRITABLE, OWNED -> restoreAndRecord(player, tool, state, verdict);
        };
    }

    /**
     * Deletes the stored settings and reports that nothing was restored.
     */
    private boolean discardStaleState(Player player, Material tool) {
        brushStateManager.removeBrushSettings(player, tool);
        return false;
    }

    /**
     * An UNKNOWN slot is trusted only when it already holds a matching brush. It is then treated
     * as OWNED, so a FAWE brush is re-created only if its state needs recreation on desync.
     */
    private boolean handleUnknownSlot(Player player, Material tool, BrushState state) {
        if (!slotMatchesState(player, tool, state)) {
            return false;
        }
        return restoreAndRecord(player, tool, state, SlotVerdict.OWNED);
    }

    private boolean slotMatchesState(Player player, Material tool, BrushState state) {
        OrionBrushType type = state.getBrushType();
        if (type == OrionBrushType.FAWE) {
            return faweIntegrationService.hasActiveBrush(player, tool);
        } else {
            return faweIntegrationService.isOrionBrushActive(player, tool, type);
        }
    }

    /**
     * The slot receipt is recorded only after restoration succeeds, so a failed attempt leaves no
     * receipt.
     */
    private boolean restoreAndRecord(Player player, Material tool, BrushState state, SlotVerdict verdict) {
        boolean ready = dispatchBrushRestoration(player, tool, state, verdict);

        if (ready) {
            faweIntegrationService.recordSlotReceipt(player, tool);
        }
        return ready;
    }

    private boolean dispatchBrushRestoration(Player player, Material tool, BrushState state, SlotVerdict verdict) {
        OrionBrushType type = state.getBrushType();
        if (type == OrionBrushType.FAWE) {
            return processFaweBrush(player, tool, state, verdict);
        } else {
            return processOrionBrush(player, tool, type, state);
        }
    }

    private boolean processFaweBrush(Player player, Material tool, BrushState state, SlotVerdict verdict) {
        if (shouldRecreateFaweBrush(player, tool, state, verdict)) {
            if (!faweIntegrationService.restoreFaweBrush(player, state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A state that needs recreation on desync is always re-created. Otherwise an OWNED slot is
     * kept as it is, and a WRITABLE slot is re-created only when FAWE reports no active brush for
     * the tool.
     */
    private boolean shouldRecreateFaweBrush(Player player, Material tool, BrushState state, SlotVerdict verdict) {
        if (state.needsRecreationOnDesync()) {
            return true;
        }
        if (verdict == SlotVerdict.OWNED) {
            return false;
        }
        return !faweIntegrationService.hasActiveBrush(player, tool);
    }

    /**
     * If the brush is missing it is injected and then checked again. The result is that second
     * check, not whether the injection ran.
     */
    private boolean processOrionBrush(Player player, Material tool, OrionBrushType type, BrushState state) {
        boolean active = faweIntegrationService.isOrionBrushActive(player, tool, type);
        if (!active) {
            faweIntegrationService.injectOrionBrush(player, brushManager, type, state);
            active = faweIntegrationService.isOrionBrushActive(player, tool, type);
        }
        return active;
    }

    /**
     * Only FAWE-type states are written to a snapshot. Other Orion types pass the checks, but the
     * only effect for them is a possible FOREIGN discard.
     */
    private void syncStateToSnapshot(Player player, Material tool) {
        if (isInvalidTool(tool)) return;

        BrushState state = brushStateManager.resolveActiveState(player, tool);
        
        if (state == null || state.getBrushType() == OrionBrushType.GENERIC) {
            return;
        }

        if (discardIfForeign(player, tool)) {
            return;
        }

        if (state.getBrushType() == OrionBrushType.FAWE) {
            faweIntegrationService.updateSnapshot(player.getUniqueId(), state);
        }
    }

    /**
     * Returns true after deleting stored settings when the slot belongs to something else, which
     * stops the snapshot.
     */
    private boolean discardIfForeign(Player player, Material tool) {
        if (faweIntegrationService.classifySlot(player, tool) == SlotVerdict.FOREIGN) {
            brushStateManager.removeBrushSettings(player, tool);
            return true;
        }
        return false;
    }

    /**
     * Placeable blocks count as invalid, as do null and air.
     */
    private boolean isInvalidTool(Material tool) {
        return tool == null || tool == Material.AIR || tool.isBlock();
    }
}
