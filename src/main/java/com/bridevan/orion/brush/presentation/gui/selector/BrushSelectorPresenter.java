/*
 * Supplies the brush selector menu with its ordered brush list and turns menu clicks into brush
 * actions. getSortedBrushes fetches brushes for the session's filter and fixes their order in a
 * per-session snapshot of storage keys, which drag swaps then rearrange and write back as order
 * indices. handleClick routes each click: left click equips after a short delay or, on a quick
 * second click, starts a drag; shift-left toggles persistence; middle click selects; right click
 * deletes; shift-right equips and opens settings. The pendingActions map holds at most one
 * scheduled equip task per player and is shared by the click and scheduling methods.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.presentation.gui.settings.BrushSettingsRouter;
import com.bridevan.orion.brush.services.BrushQueryService;
import com.bridevan.orion.brush.services.PlayerHotbarSlotAllocator;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.gui.interaction.DoubleClickDetector;
import com.bridevan.orion.framework.gui.interaction.GuiSwapService;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class BrushSelectorPresenter {

    private final DoubleClickDetector doubleClickDetector;
    private final GuiSwapService swapService;
    private final JavaPlugin plugin;
    private final BrushItemRenderer brushItemRenderer;
    private final BrushSettingsRouter settingsRouter;
    private final BrushQueryService brushQueryService;
    private final BrushStateManager brushStateManager;
    private final FaweIntegrationService faweIntegrationService;
    private final PlayerHotbarSlotAllocator hotbarSlotAllocator;
    /**
     * Keyed by player UUID; an entry exists only while an equip task is waiting to run.
     */
    private final Map<UUID, BukkitTask> pendingActions = new ConcurrentHashMap<>();
    /**
     * Server ticks before a single left click equips; at the normal 20 ticks per second this is
     * 0.3 seconds.
     */
    private static final long EQUIP_DELAY_TICKS = 6;
    private static final long PRESET_BIND_DELAY_TICKS = 8;

    @Inject
    public BrushSelectorPresenter(
        BrushItemRenderer brushItemRenderer,
        BrushSettingsRouter settingsRouter,
        BrushQueryService brushQueryService,
        DoubleClickDetector doubleClickDetector,
        GuiSwapService swapService,
        JavaPlugin plugin,
        BrushStateManager brushStateManager,
        FaweIntegrationService faweIntegrationService,
        PlayerHotbarSlotAllocator hotbarSlotAllocator
    ) {
        this.brushItemRenderer = brushItemRenderer;
        this.settingsRouter = settingsRouter;
        this.brushQueryService = brushQueryService;
        this.doubleClickDetector = doubleClickDetector;
        this.swapService = swapService;
        this.plugin = plugin;
        this.brushStateManager = brushStateManager;
        this.faweIntegrationService = faweIntegrationService;
        this.hotbarSlotAllocator = hotbarSlotAllocator;
    }

    public record BrushViewItem(BrushState state) {
        public boolean isPreset() { return false; }
        public String getUniqueKey() {
            return state.getStorageKey();
        }
    }

    /**
     * The first call for a session, or any call while the snapshot is null or empty, sorts by
     * order index ascending, then sort priority descending, and saves that key order. Later calls
     * reuse the saved order, so the list stays put while states change during the session.
     */
    public List<BrushViewItem> getSortedBrushes(Player player, BrushSelectorSession selectorSession) {
        List<BrushViewItem> validBrushes = brushQueryService.getMergedBrushes(player, selectorSession.getBrushFilter());

        if (!selectorSession.hasSelectorSnapshot()) {
            initializeSelectorSnapshot(selectorSession, validBrushes);
        } else {
            sortBrushesBySnapshot(selectorSession.getSelectorSnapshot(), validBrushes);
        }

        return validBrushes;
    }

    private void initializeSelectorSnapshot(BrushSelectorSession selectorSession, List<BrushViewItem> brushes) {
        brushes.sort(Comparator.<BrushViewItem, Integer>comparing(item -> item.state().getOrderIndex())
            .thenComparing(item -> item.state().getSortPriority(), Comparator.reverseOrder()));

        selectorSession.setSelectorSnapshot(extractSnapshotKeys(brushes));
    }

    private List<String> extractSnapshotKeys(List<BrushViewItem> brushes) {
        List<String> snapshot = new ArrayList<>(brushes.size());
        for (BrushViewItem item : brushes) {
            snapshot.add(item.getUniqueKey());
        }
        return snapshot;
    }

    /**
     * For snapshot [a, b, c] and brushes [d, c, a], the result is [a, c, d]. List.sort is stable,
     * so several unknown brushes keep their relative query order.
     */
    private void sortBrushesBySnapshot(List<String> snapshot, List<BrushViewItem> brushes) {
        // Brushes missing from the snapshot are placed last
        brushes.sort(Comparator.comparingInt(item -> {
            int index = snapshot.indexOf(item.getUniqueKey());
            return index == -1 ? Integer.MAX_VALUE : index;
        }));
    }

    /**
     * Order matters here: the swap check runs before any other left-click handling, so while a
     * swap is pending a left click completes it instead of equipping. Bukkit's DOUBLE_CLICK type
     * is ignored because double clicks are detected separately in handlePrimaryLeftClick.
     */
    public boolean handleClick(Player player, GuiSession session, BrushSelectorSession selectorSession, BrushViewItem viewItem,
                               InventoryClickEvent event, ItemStack itemIcon,
                               BooleanSupplier deferredGuard, Runnable onDeferredRefresh) {

        if (event.getClick() == ClickType.DOUBLE_CLICK) {
            return false;
        }

        String uniqueKey = viewItem.getUniqueKey();

        if (session.isSwapping() && event.isLeftClick()) {
            return handleSwapIntercept(player, session, selectorSession, uniqueKey);
        }

        BrushState state = viewItem.state();

        if (event.getClick() == ClickType.MIDDLE) {
            return handleMiddleClick(selectorSession, state);
        }

        if (event.isLeftClick()) {
            return event.isShiftClick()
                ? handlePersistenceToggle(player, state)
                : handlePrimaryLeftClick(player, session, state, itemIcon);
        }

        if (event.isRightClick()) {
            return event.isShiftClick() ? handleShiftRightClick(player, state) : handleRightClick(player, state);
        }

        return false;
    }

    private boolean handleSwapIntercept(Player player, GuiSession session, BrushSelectorSession selectorSession, String targetKey) {
        // consumeSwap yields the key picked up earlier; dropping a brush on itself returns true
        // without changing anything.
        String sourceKey = swapService.consumeSwap(player, session);
        if (sourceKey != null && sourceKey.equals(targetKey)) return true;
        return handleDragSwap(player, selectorSession, targetKey, sourceKey);
    }

    /**
     * Swaps the two keys in the session's snapshot list in place and then writes every snapshot
     * position back as an order index. For snapshot [a, b, c], moving a onto c gives [c, b, a] and
     * order indices c=0, b=1, a=2. Returns true whenever the source is non-null and differs from
     * the target, even if a key is missing from the snapshot and nothing moved.
     */
    public boolean handleDragSwap(Player player, BrushSelectorSession selectorSession, String targetKey, String sourceKey) {
        if (sourceKey == null || sourceKey.equals(targetKey)) return false;

        List<String> snapshot = selectorSession.getSelectorSnapshot();
        swapSnapshotElements(snapshot, sourceKey, targetKey);

        if (snapshot != null) {
            syncBrushOrders(player, snapshot);
        }
        return true;
    }

    private void swapSnapshotElements(List<String> snapshot, String sourceKey, String targetKey) {
        if (snapshot == null) return;

        int sourceIndex = snapshot.indexOf(sourceKey);
        int targetIndex = snapshot.indexOf(targetKey);

        // If either key is absent from the snapshot the list is left unchanged.
        if (sourceIndex != -1 && targetIndex != -1) {
            Collections.swap(snapshot, sourceIndex, targetIndex);
        }
    }

    private boolean handlePrimaryLeftClick(Player player, GuiSession session, BrushState state, ItemStack itemIcon) {
        String key = state.getStorageKey();
        UUID uuid = player.getUniqueId();

        // On the second click the equip scheduled by the first click is cancelled before the drag
        // starts, so a drag never also equips the brush.
        if (doubleClickDetector.isDoubleClick(session, key)) {
            cancelPending(uuid);
            swapService.prepareDrag(player, session, key, itemIcon);
            return false;
        }

        // Equip is delayed so a following second click can cancel it and start a drag instead
        scheduleDelayed(uuid, EQUIP_DELAY_TICKS, () ->
            hotbarSlotAllocator.equip(player, state.getTool())
        );

        return false;
    }
    private boolean handlePersistenceToggle(Player player, BrushState state) {
        togglePersistent(state);
        return true;
    }

    private boolean handleMiddleClick(BrushSelectorSession selectorSession, BrushState state) {
        if (selectorSession.getSelectedBrushKey() != null && selectorSession.getSelectedBrushKey().equals(state.getStorageKey())) {
            selectorSession.clearSelectedBrushKey();
        } else {
            selectorSession.setSelectedBrushKey(state.getStorageKey());
        }
        return true;
    }

    private boolean handleRightClick(Player player, BrushState state) {
        deleteBrush(player, state);
        return true;
    }

    /**
     * Unlike a plain left click, this equips at once with no delay and then opens the settings
     * menu.
     */
    private boolean handleShiftRightClick(Player player, BrushState state) {
        hotbarSlotAllocator.equip(player, state.getTool());
        settingsRouter.open(player, state);
        return false;
    }

    public void cancelSwap(Player player, GuiSession session) {
        swapService.cancelSwap(player, session);
    }

    public BrushItemRenderer getRenderer() {
        return brushItemRenderer;
    }

    private void togglePersistent(BrushState state) {
        state.setPersistent(!state.isPersistent());
    }

    /**
     * The FAWE binding is released before the brush settings are removed, and only when the
     * integration service is present.
     */
    private void deleteBrush(Player player, BrushState state) {
        if (faweIntegrationService != null) {
            faweIntegrationService.unbindFaweBrushSilently(player, state.getTool());
        }
        brushStateManager.removeBrushSettings(player, state.getTool());
    }

    /**
     * Each snapshot key sets the order index of the active brush with that storage key to its
     * position. Keys with no active brush are skipped, and active brushes missing from the
     * snapshot keep their old index.
     */
    private void syncBrushOrders(Player player, List<String> snapshot) {
        List<BrushState> brushes = brushStateManager.getAllActiveBrushes(player);
        for (int i = 0; i < snapshot.size(); i++) {
            updateBrushOrderIndex(brushes, snapshot.get(i), i);
        }
    }

    /**
     * Stops at the first brush whose storage key matches.
     */
    private void updateBrushOrderIndex(List<BrushState> brushes, String key, int newIndex) {
        for (BrushState b : brushes) {
            if (b.getStorageKey().equals(key)) {
                b.setOrderIndex(newIndex);
                return;
            }
        }
    }

    private void cancelPending(UUID uuid) {
        BukkitTask task = pendingActions.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancelling first keeps at most one pending task per player, so rapid clicks on different
     * brushes equip only the last one. When the task runs it removes its own map entry before
     * acting, so a later cancelPending finds nothing to cancel.
     */
    private void scheduleDelayed(UUID uuid, long delayTicks, Runnable action) {
        cancelPending(uuid);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pendingActions.remove(uuid);
            action.run();
        }, delayTicks);
        pendingActions.put(uuid, task);
    }
}
