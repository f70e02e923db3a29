/*
 * Builds and refreshes a 54-slot brush list menu, and handles drag-to-swap input while the
 * player's GuiSession is in swapping mode. openMenu reads the page from BrushSelectorSessionStore
 * and fills the top row with glass panes and the navigation bar. It then places up to 36 brush
 * buttons from the presenter's sorted list in slots 9–44, and overlays a context menu for the
 * selected brush and page controls. The click and drag listeners act only during a swap: clicking
 * a player-inventory slot places the source brush's tool there, dragging onto a grid brush asks
 * the presenter to swap the two, and other targets cancel the swap. Menu refreshes after input are
 * deferred to the next server tick through the scheduler.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.services.PlayerHotbarSlotAllocator;
import com.bridevan.orion.framework.compat.InventoryViewCompat;
import com.bridevan.orion.framework.gui.NavBarRenderer;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.BrushListGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.events.OrionGuiNavigationEvent;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.bridevan.orion.framework.gui.widgets.WidgetContextMenu;
import com.bridevan.orion.framework.gui.widgets.WidgetPageNavigation;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Emits the brush selection menu from GUI session state and user input.
 */
@Singleton
public class BrushSelectorView implements Listener {

    /**
     * Brush buttons per page, filling the four rows below the top glass row, which are slots 9
     * through 44.
     */
    private static final int PAGE_SIZE = 36;

    private final JavaPlugin plugin;
    private final GuiStateManager sessionManager;
    private final BrushSelectorSessionStore sessionStore;

    private final BrushListGuiConfig config;
    private final CommonGuiConfig commonGuiConfig;
    private final BrushSelectorPresenter presenter;
    private final NavBarRenderer navigationService;
    private final PlayerHotbarSlotAllocator hotbarSlotAllocator;

    @Inject
    public BrushSelectorView(JavaPlugin plugin,
                             GuiStateManager sessionManager,
                             BrushSelectorSessionStore sessionStore,
                             NavBarRenderer navigationService,
                             BrushListGuiConfig config,
                             CommonGuiConfig commonGuiConfig,
                             BrushSelectorPresenter presenter,
                             PlayerHotbarSlotAllocator hotbarSlotAllocator) {
        this.plugin = plugin;
        this.sessionManager = sessionManager;
        this.sessionStore = sessionStore;
        this.navigationService = navigationService;
        this.config = config;
        this.commonGuiConfig = commonGuiConfig;
        this.presenter = presenter;
        this.hotbarSlotAllocator = hotbarSlotAllocator;

        // Registers itself as a listener on construction, so no separate registration step is
        // needed.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onNavigationRequest(OrionGuiNavigationEvent event) {
        // Other target menus are ignored here.
        if (event.getTargetMenu() == MenuType.LIST) {
            openMenu(event.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player player) {
            GuiSession session = sessionManager.getSession(player);
            // Closing any inventory ends an active swap, not only this menu, because the holder is
            // not checked.
            if (session.isSwapping()) {
                presenter.cancelSwap(player, session);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            GuiSession session = sessionManager.getSession(player);
            // Only clicks made during a swap are processed here; all other clicks pass through
            // untouched.
            if (!session.isSwapping()) {
                return;
            }
            handleSwappingClick(player, session, event);
        }
    }

    private void handleSwappingClick(Player player, GuiSession session, InventoryClickEvent event) {
        int rawSlot = event.getRawSlot();

        // Raw slots 0–53 belong to the 54-slot top menu, so 54 and above are the player's own
        // inventory. event.getSlot() then gives that inventory's own index, which becomes the
        // placement target.
        if (rawSlot >= 54) {
            event.setCancelled(true);
            equipSwappedBrush(player, session, event.getSlot());
            return;
        }

        // -999 is Bukkit's raw slot for a click outside the window. That click, and a click on a
        // top slot with no button, aborts the swap. Clicks on buttons are not cancelled here.
        if (rawSlot == -999 || isClickOnEmptyMenuSlot(event, rawSlot)) {
            event.setCancelled(true);
            presenter.cancelSwap(player, session);
        }
    }

    private boolean isClickOnEmptyMenuSlot(InventoryClickEvent event, int rawSlot) {
        // For top-inventory raw slots, getSlot equals rawSlot, so the button lookup uses the menu
        // slot. A holder of any other type yields false.
        return rawSlot >= 0
            && rawSlot < 54
            && event.getInventory().getHolder() instanceof OrionMenuHolder holder
            && holder.getButton(event.getSlot()) == null;
    }

    private void equipSwappedBrush(Player player, GuiSession session, int targetSlot) {
        String sourceKey = session.getSwapSourceKey();
        // Without a source key there is no brush to place, so the swap is only cancelled.
        if (sourceKey == null) {
            presenter.cancelSwap(player, session);
            return;
        }

        BrushSelectorSession selectorSession = sessionStore.getOrCreate(player);
        // The brush is matched by unique key in the full sorted list, not only the current page,
        // so it is found whatever page is shown.
        List<BrushSelectorPresenter.BrushViewItem> allSorted = presenter.getSortedBrushes(player, selectorSession);
        BrushSelectorPresenter.BrushViewItem matchedItem = allSorted.stream()
            .filter(item -> item.getUniqueKey().equals(sourceKey))
            .findFirst()
            .orElse(null);

        // The swap is cleared whether or not a brush matched.
        presenter.cancelSwap(player, session);

        if (matchedItem != null) {
            // Deferred to the next tick, so the placement runs after this cancelled click event
            // has been processed.
            Bukkit.getScheduler().runTask(plugin, () ->
                hotbarSlotAllocator.placeInSlot(player, matchedItem.state().getTool(), targetSlot));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            GuiSession session = sessionManager.getSession(player);
            if (!session.isSwapping()) return;

            // Raw slots are scanned in the order returned. The first player-inventory slot cancels
            // both the drag and the swap. The first grid slot that maps to a brush ends the scan.
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot >= 54) {
                    event.setCancelled(true);
                    presenter.cancelSwap(player, session);
                    return;
                }

                // Only grid slots 9–44 can be drag targets; top-row and bottom-row slots are
                // skipped without cancelling the drag.
                if (rawSlot >= 9 && rawSlot < 45) {
                    if (handleGridDragSlot(player, session, rawSlot, event)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the slot maps to a brush, which cancels the drag and stops the caller's
     * scan. Returns false so the caller tries the next dragged slot.
     */
    private boolean handleGridDragSlot(Player player, GuiSession session, int rawSlot, InventoryDragEvent event) {
        BrushSelectorSession selectorSession = sessionStore.getOrCreate(player);
        List<BrushSelectorPresenter.BrushViewItem> allSorted = presenter.getSortedBrushes(player, selectorSession);
        int page = selectorSession.getBrushListPage();
        // Maps the grid slot to an index in the full list: page 1 with raw slot 20 gives 1*36 + 11
        // = 47.
        int targetIndex = page * PAGE_SIZE + (rawSlot - 9);
        // Grid slots past the end of the list are ignored and leave the drag uncancelled.
        if (targetIndex < 0 || targetIndex >= allSorted.size()) {
            return false;
        }

        BrushSelectorPresenter.BrushViewItem targetItem = allSorted.get(targetIndex);
        event.setCancelled(true);

        String sourceKey = session.getSwapSourceKey();
        // Dragging a brush onto itself only cancels the drag and leaves swap mode active.
        if (sourceKey != null && sourceKey.equals(targetItem.getUniqueKey())) {
            return true;
        }

        // Swap mode is cleared before the presenter swaps, even if handleDragSwap then reports no
        // change. The target key is passed before the source key.
        presenter.cancelSwap(player, session);
        boolean swapped = presenter.handleDragSwap(player, selectorSession, targetItem.getUniqueKey(), sourceKey);
        if (swapped) {
            // The menu is rebuilt on the next tick, and only when the swap succeeded.
            Bukkit.getScheduler().runTask(plugin, () -> openMenu(player));
        }
        return true;
    }

    /**
     * Opens (or refreshes) the brush list menu for a player.
     */
    public void openMenu(Player player) {
        GuiSession session = sessionManager.getSession(player);
        BrushSelectorSession selectorSession = sessionStore.getOrCreate(player);
        int page = selectorSession.getBrushListPage();

        // 1. Create Inventory Holder
        String title = resolveMenuTitle(selectorSession, page);

        // Each call builds a new holder and inventory, so a refresh replaces the open menu instead
        // of editing it.
        OrionMenuHolder holder = new OrionMenuHolder();
        // The holder must exist before createInventory and receives the inventory afterwards,
        // because each refers to the other.
        Inventory menu = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(menu);

        // 2. Draw Persistent Navigation (Borders + All Items)
        drawBorders(menu, player);

        // 3. Draw Context Content (Brush List)
        List<BrushSelectorPresenter.BrushViewItem> allSortedBrushes = presenter.getSortedBrushes(player, selectorSession);

        drawBrushList(holder, player, session, selectorSession, allSortedBrushes, page);

        // 4. Draw Overlays (Context Menu)
        drawContextMenuIfSelected(holder, player, selectorSession, allSortedBrushes);

        drawPaginationControls(holder, player, selectorSession, allSortedBrushes, page);

        // 5. Open
        player.openInventory(menu);
    }

    private void drawBorders(Inventory menu, Player player) {
        ItemStack glass = new GuiItemService.ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
            .name(" ")
            .build();

        // Fills the whole top row, slots 0–8, with blank-named panes.
        for (int i = 0; i < 9; i++) {
            menu.setItem(i, glass);
        }

        // The navigation bar is drawn onto the raw inventory, not registered as holder buttons.
        navigationService.draw(menu, player, MenuType.LIST);
    }

    private String resolveMenuTitle(BrushSelectorSession selectorSession, int page) {
        // Page numbers in the title are 1-based and omitted on the first page: page 0 gives the
        // plain title, and page 2 gives the title followed by " (3)".
        return config.getTitle() + (page > 0 ? " (" + (page + 1) + ")" : "");
    }

    private void drawBrushList(OrionMenuHolder holder,
                               Player player,
                               GuiSession session,
                               BrushSelectorSession selectorSession,
                               List<BrushSelectorPresenter.BrushViewItem> allSortedBrushes,
                               int page) {
        List<BrushSelectorPresenter.BrushViewItem> pageBrushes = getPageItems(allSortedBrushes, page);

        int slot = 9;
        for (BrushSelectorPresenter.BrushViewItem viewItem : pageBrushes) {
            // Stops drawing past slot 44. getPageItems already caps a page at 36 items, which
            // exactly fill slots 9–44.
            if (slot >= 45) break;

            // The icon is rendered once and also passed to the click handler, so the handler
            // receives the same ItemStack that is displayed.
            ItemStack icon = presenter.getRenderer().render(viewItem.state(), player, session, selectorSession).build();

            holder.addButton(slot, new GuiMenuButton(
                icon,
                event -> handleBrushClick(player, session, selectorSession, viewItem, event, icon)
            ));

            slot++;
        }
    }

    private List<BrushSelectorPresenter.BrushViewItem> getPageItems(
            List<BrushSelectorPresenter.BrushViewItem> items, int page) {
        int start = page * PAGE_SIZE;
        // A page past the end gives an empty list: 36 brushes on page 1 gives start 36, which is
        // not less than the size, so nothing is returned.
        if (start >= items.size()) return new ArrayList<>();
        int end = Math.min(start + PAGE_SIZE, items.size());
        // subList returns a view backed by the sorted list, not a copy.
        return items.subList(start, end);
    }

    private boolean isGlobalAdmin(Player player) {
        return false;
    }

    private void handleBrushClick(Player player,
                                  GuiSession session,
                                  BrushSelectorSession selectorSession,
                                  BrushSelectorPresenter.BrushViewItem viewItem,
                                  InventoryClickEvent event,
                                  ItemStack icon) {
        // The presenter receives two callbacks. One reports whether a brush menu is still the top
        // inventory and no swap has started. The other reopens the menu immediately. A true result
        // requests a rebuild on the next tick instead.
        boolean needRefresh = presenter.handleClick(player, session, selectorSession, viewItem, event, icon,
            () -> isMenuStillOpen(player) && !session.isSwapping(),
            () -> openMenu(player));

        if (needRefresh) {
            Bukkit.getScheduler().runTask(plugin, () -> openMenu(player));
        }
    }

    private boolean isMenuStillOpen(Player player) {
        var top = InventoryViewCompat.getTopInventory(player);
        // Any OrionMenuHolder counts as open, not only this brush list.
        return top != null && top.getHolder() instanceof OrionMenuHolder;
    }

    private void drawContextMenuIfSelected(OrionMenuHolder holder,
                                           Player player,
                                           BrushSelectorSession selectorSession,
                                           List<BrushSelectorPresenter.BrushViewItem> allSortedBrushes) {
        // No overlay is drawn when no brush is selected, or when the selected key matches no brush
        // in the sorted list.
        if (selectorSession.getSelectedBrushKey() == null) return;

        BrushSelectorPresenter.BrushViewItem targetItem = findSelectedState(selectorSession, allSortedBrushes);
        if (targetItem == null) return;

        boolean isAdmin = isGlobalAdmin(player);
        Runnable onPublishFork = null;

        WidgetContextMenu.draw(holder, targetItem.isPreset(), isAdmin, onPublishFork, null);

        drawFormulaToggle(holder, player, selectorSession, targetItem.state());
    }

    private BrushSelectorPresenter.BrushViewItem findSelectedState(BrushSelectorSession selectorSession,
                                                         List<BrushSelectorPresenter.BrushViewItem> allSortedBrushes) {
        for (BrushSelectorPresenter.BrushViewItem item : allSortedBrushes) {
             // Selection is matched by storage key, while swapping matches by getUniqueKey.
             if (item.state().getStorageKey().equals(selectorSession.getSelectedBrushKey())) {
                 return item;
             }
        }
        return null;
    }

    private void drawFormulaToggle(OrionMenuHolder holder, Player player, BrushSelectorSession selectorSession, BrushState targetState) {
    }

    private void drawPaginationControls(OrionMenuHolder holder, Player player, BrushSelectorSession selectorSession,
                                      List<BrushSelectorPresenter.BrushViewItem> brushes, int page) {
        boolean hasPrev = page > 0;
        // A next page exists only if items remain beyond this page: 37 brushes on page 0 gives 37
        // > 36, so hasNext is true; exactly 36 gives false.
        boolean hasNext = brushes.size() > (page + 1) * PAGE_SIZE;

        WidgetPageNavigation.draw(holder, commonGuiConfig, page, hasPrev, hasNext, (newPage) -> {
            // Changing page clears the selection, so the old page's context menu is not carried
            // over. The menu is then rebuilt immediately, not on the next tick.
            selectorSession.setBrushListPage(newPage);
            selectorSession.clearSelectedBrushKey();
            openMenu(player);
        });
    }
}
