/*
 * Acts as a facade over the FAWE session layer for brush states. It restores saved brushes by
 * replaying their command through NativeBrushService and injects Orion adapters into tool slots.
 * It passes size, range, mask and pattern reads and writes through to FaweSessionGateway, and
 * answers provider, tool and construct questions from FaweBrushRegistry. It also keeps per-player,
 * per-material receipts of which tool sat in a slot, so classifySlot can compare the current slot
 * with the recorded one. Failures in restore and receipt handling are logged and reported as false
 * or UNKNOWN instead of propagating.
 */
package com.bridevan.orion.brush.fawe;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.enums.BrushProvider;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.fawe.adapters.OrionBrushAdapter;
import com.bridevan.orion.brush.fawe.data.ArceonBrushState;
import com.bridevan.orion.brush.fawe.data.ArceonConstructBrushState;
import com.bridevan.orion.brush.fawe.data.FaweBrushState;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.fawe.data.FaweToolState;
import com.bridevan.orion.brush.fawe.gateway.FaweBrushInjector;
import com.bridevan.orion.brush.fawe.gateway.FaweOptionWriter;
import com.bridevan.orion.brush.fawe.gateway.FaweSessionGateway;
import com.bridevan.orion.brush.fawe.gateway.FaweStateReader;
import com.bridevan.orion.brush.fawe.receipt.InjectedToolReceiptRegistry;
import com.bridevan.orion.brush.fawe.receipt.SlotVerdict;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.command.tool.Tool;
import com.sk89q.worldedit.command.tool.brush.Brush;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

@Singleton
public class FaweIntegrationService {

    private final NativeBrushService nativeBrushService;
    private final FaweBrushRegistry aliasManager;
    private final FaweSessionGateway sessionGateway;
    private final FaweStateReader stateReader;
    private final FaweOptionWriter optionWriter;
    private final FaweBrushInjector brushInjector;
    private final InjectedToolReceiptRegistry receiptRegistry;

    @Inject
    public FaweIntegrationService(NativeBrushService nativeBrushService, FaweBrushRegistry aliasManager,
            FaweSessionGateway sessionGateway, FaweStateReader stateReader, FaweOptionWriter optionWriter,
            FaweBrushInjector brushInjector, InjectedToolReceiptRegistry receiptRegistry) {
        this.nativeBrushService = nativeBrushService;
        this.aliasManager = aliasManager;
        this.sessionGateway = sessionGateway;
        this.stateReader = stateReader;
        this.optionWriter = optionWriter;
        this.brushInjector = brushInjector;
        this.receiptRegistry = receiptRegistry;
    }

    /**
     * Delegates to FaweStateReader.captureBrushState with the player's id; no other work happens
     * here.
     */
    public void updateSnapshot(UUID uuid, BrushState state) {
        stateReader.captureBrushState(uuid, state);
    }

    /**
     * Returns true only when a command string can be extracted and the native equip succeeds;
     * brush options are written only after a successful equip.
     */
    public boolean restoreFaweBrush(Player player, BrushState state) {
        if (state == null) {
            return false;
        }

        String commandString = extractCommandString(state);
        if (commandString == null || commandString.isEmpty()) {
            return false;
        }

        try {
            boolean success = nativeBrushService.equipNativeBrush(player, commandString);
            // The isOnline check guards only the option write; if applyBrushOptions throws, the
            // catch below returns false even though the equip already succeeded.
            if (success && player.isOnline()) {
                optionWriter.applyBrushOptions(player, state);
            }
            return success;

        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "Error during quiet brush restoration: " + commandString, e);
            return false;
        }
    }

    /**
     * Any state not matching one of these five types yields null, which makes restoreFaweBrush
     * return false.
     */
    private String extractCommandString(BrushState state) {
        if (state instanceof FaweConstructBrushState constructState) {
            return constructState.getFullCommandString();
        }
        if (state instanceof FaweBrushState faweState) {
            return faweState.getFullCommandString();
        }
        if (state instanceof ArceonConstructBrushState arceonConstructState) {
            return arceonConstructState.getFullCommandString();
        }
        if (state instanceof ArceonBrushState arceonState) {
            return arceonState.getFullCommandString();
        }
        if (state instanceof FaweToolState toolState) {
            return toolState.getFullCommandString();
        }
        return null;
    }

    public void unbindFaweBrushSilently(Player player, Material toolMaterial) {
        sessionGateway.unbindBrush(player, toolMaterial);
    }

    public boolean hasActiveBrush(Player player, Material toolMaterial) {
        return sessionGateway.hasActiveBrush(player, toolMaterial);
    }

    /**
     * With null params, the adapter is bound to whatever material the main hand holds and no
     * options are written; otherwise it goes to params' tool, and params' options are applied
     * after injection.
     */
    public void injectOrionBrush(Player player, BrushManager brushManager, OrionBrushType type, BrushState params) {
        // A fresh adapter is created on each call; isOrionBrushActive later recognises it by its
        // class and its type.
        OrionBrushAdapter adapter = new OrionBrushAdapter(brushManager, type);

        Material tool = (params != null) ? params.getTool() : player.getInventory().getItemInMainHand().getType();
        brushInjector.injectAdapter(player, tool, adapter);

        if (params != null) {
            optionWriter.applyBrushOptions(player, params);
        }
    }

    /**
     * False both when the slot holds a non-Orion brush and when it holds an Orion adapter of
     * another type.
     */
    public boolean isOrionBrushActive(Player player, Material toolMaterial, OrionBrushType type) {
        Brush currentBrush = brushInjector.getActiveAdapter(player, toolMaterial);

        if (currentBrush instanceof OrionBrushAdapter orionAdapter) {
            return orionAdapter.getType() == type;
        }

        return false;
    }

    public int getBrushSize(Player player, Material toolMaterial) {
        return sessionGateway.getBrushSize(player, toolMaterial);
    }

    public void setBrushSize(Player player, Material toolMaterial, int size) {
        sessionGateway.setBrushSize(player, toolMaterial, size);
    }

    public int getBrushRange(Player player, Material toolMaterial) {
        return sessionGateway.getBrushRange(player, toolMaterial);
    }

    public void setBrushRange(Player player, Material toolMaterial, int range) {
        sessionGateway.setBrushRange(player, toolMaterial, range);
    }

    public String getBrushMask(Player player, Material toolMaterial) {
        return sessionGateway.getBrushMask(player, toolMaterial);
    }

    public boolean setBrushMask(Player player, Material toolMaterial, String mask) {
        return sessionGateway.setBrushMask(player, toolMaterial, mask);
    }

    public String getBrushPattern(Player player, Material toolMaterial) {
        return sessionGateway.getBrushPattern(player, toolMaterial);
    }

    public boolean setSourceMask(Player player, Material toolMaterial, String sourceMask) {
        return sessionGateway.setSourceMask(player, toolMaterial, sourceMask);
    }

    public boolean setBrushPattern(Player player, Material toolMaterial, String pattern) {
        return sessionGateway.setBrushPattern(player, toolMaterial, pattern);
    }

    /**
     * Null and any name the registry does not mark as Arceon map to FAWE; this method never
     * returns EZEDITS or ORION.
     */
    public BrushProvider identifyProvider(String brushName) {
        if (brushName == null) {
            return BrushProvider.FAWE;
        }

        if (aliasManager.isArceonBrush(brushName)) {
            return BrushProvider.ARCEON;
        }

        return BrushProvider.FAWE;
    }

    /**
     * A null name is reported as not a tool without consulting the registry; supportsConstructs
     * treats null the same way.
     */
    public boolean isTool(String brushName) {
        if (brushName == null) {
            return false;
        }
        return aliasManager.isTool(brushName);
    }

    public boolean supportsConstructs(String brushName) {
        if (brushName == null) {
            return false;
        }
        return aliasManager.supportsConstructs(brushName);
    }

    /**
     * Receipts are keyed by player id and tool material; marking and forgetting touch only the
     * registry and do not check what the player holds.
     */
    public void markSlotPending(Player player, Material tool) {
        receiptRegistry.markPending(player.getUniqueId(), tool);
    }

    public void forgetSlotReceipt(Player player, Material tool) {
        receiptRegistry.forget(player.getUniqueId(), tool);
    }

    /**
     * getToolInSlot takes only the player, so the held-material check ties the tool read from the
     * session to this material; nothing is recorded when another material is held.
     */
    public void recordSlotReceipt(Player player, Material tool) {
        if (!isHolding(player, tool)) {
            return;
        }

        try {
            Tool current = sessionGateway.getToolInSlot(player);
            receiptRegistry.record(player.getUniqueId(), tool, current);
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "Failed to record slot receipt: " + tool, e);
        }
    }

    /**
     * UNKNOWN means the slot could not be judged, either because another material is held or
     * because the session read failed; other verdicts come from the registry comparing the current
     * tool with the stored receipt.
     */
    public SlotVerdict classifySlot(Player player, Material tool) {
        if (!isHolding(player, tool)) {
            return SlotVerdict.UNKNOWN;
        }

        try {
            Tool current = sessionGateway.getToolInSlot(player);
            return receiptRegistry.classify(player.getUniqueId(), tool, current);
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "Failed to classify slot: " + tool, e);
            return SlotVerdict.UNKNOWN;
        }
    }

    private boolean isHolding(Player player, Material tool) {
        // Compares only the material, so any item of that material counts as holding the tool.
        return player.getInventory().getItemInMainHand().getType() == tool;
    }
}
