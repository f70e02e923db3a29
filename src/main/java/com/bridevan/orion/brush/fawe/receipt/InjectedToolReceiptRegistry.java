/*
 * Records, per player and per bound item material, the tool this code last installed in that slot,
 * so later checks can tell whether the slot's current tool is its own, another's, or free to
 * replace. Callers flag a slot with markPending before writing, commit the installed tool with
 * record and drop it with forget. classify compares the stored receipt with the slot's current
 * tool to pick a SlotVerdict. Tools are held by weak reference, so a receipt whose tool was
 * collected acts as if none were recorded.
 */
package com.bridevan.orion.brush.fawe.receipt;

import com.google.inject.Singleton;
import com.sk89q.worldedit.command.tool.NavigationWand;
import com.sk89q.worldedit.command.tool.SelectionWand;
import com.sk89q.worldedit.command.tool.Tool;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

@Singleton
public class InjectedToolReceiptRegistry {

    /**
     * Inner maps are created on first write and stay in place even after forget empties them.
     */
    private final Map<UUID, Map<Material, SlotReceipt>> receipts = new ConcurrentHashMap<>();

    /** Marks a slot as pending, keeping any tool already recorded for it. */
    public void markPending(UUID playerId, Material slot) {
        // An empty slot gets the shared tool-less pending receipt; an existing one keeps its tool
        // reference and only gains the pending flag.
        slotsOf(playerId).merge(slot, SlotReceipt.PENDING_ONLY, (old, ignored) -> old.asPending());
    }

    /** Commits a winner, or no-ops if that exact tool instance is already the receipt. */
    public void record(UUID playerId, Material slot, Tool winner) {
        if (winner == null) {
            return;
        }
        Map<Material, SlotReceipt> slots = slotsOf(playerId);
        if (isAlreadyRecorded(slots.get(slot), winner)) {
            return;
        }
        // Replacing the entry also clears any pending flag.
        slots.put(slot, new SlotReceipt(new WeakReference<>(winner), false));
    }

    private boolean isAlreadyRecorded(SlotReceipt existing, Tool winner) {
        // Identity comparison; a receipt whose tool was collected yields null and so never matches
        // a non-null winner.
        return existing != null && !existing.pending() && existing.liveTool() == winner;
    }

    public void forget(UUID playerId, Material slot) {
        Map<Material, SlotReceipt> slots = receipts.get(playerId);
        if (slots != null) {
            slots.remove(slot);
        }
    }

    public SlotVerdict classify(UUID playerId, Material slot, Tool current) {
        SlotReceipt receipt = findReceipt(playerId, slot);
        // A pending slot is writable whatever tool it currently holds.
        if (receipt != null && receipt.pending()) {
            return SlotVerdict.WRITABLE;
        }
        if (current == null) {
            return SlotVerdict.WRITABLE;
        }
        return classifyPresent(receipt, current);
    }

    private SlotVerdict classifyPresent(SlotReceipt receipt, Tool current) {
        Tool owned = receipt == null ? null : receipt.liveTool();
        if (owned == current) {
            return SlotVerdict.OWNED;
        }
        if (owned != null) {
            return SlotVerdict.FOREIGN;
        }
        // With no live recorded tool, only the default selection and navigation wands may be
        // overwritten; any other tool is UNKNOWN.
        return isDefaultWand(current) ? SlotVerdict.WRITABLE : SlotVerdict.UNKNOWN;
    }

    private boolean isDefaultWand(Tool tool) {
        return tool instanceof SelectionWand || tool instanceof NavigationWand;
    }

    private SlotReceipt findReceipt(UUID playerId, Material slot) {
        Map<Material, SlotReceipt> slots = receipts.get(playerId);
        return slots == null ? null : slots.get(slot);
    }

    private Map<Material, SlotReceipt> slotsOf(UUID playerId) {
        return receipts.computeIfAbsent(playerId, ignored -> new ConcurrentHashMap<>());
    }

    private record SlotReceipt(WeakReference<Tool> tool, boolean pending) {

        static final SlotReceipt PENDING_ONLY = new SlotReceipt(null, true);

        Tool liveTool() {
            return tool == null ? null : tool.get();
        }

        SlotReceipt asPending() {
            return new SlotReceipt(tool, true);
        }
    }
}
