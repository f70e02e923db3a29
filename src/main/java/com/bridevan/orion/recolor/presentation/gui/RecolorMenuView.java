/*
 * Builds the 54-slot recolor chest menu, where a player pairs each source block found in a region
 * with a target block and then applies the pairs. open clamps the session's saved page and calls
 * render, which creates a new inventory on every call and draws the header, quick palette row,
 * source/target pairs, nav bar, apply button and page arrows. Click handlers change the session
 * through the presenter and then rebuild the whole menu with rerenderPreservingCursor. Quick
 * palette targets are resolved on a background task behind a per-session guard, and the result is
 * applied back on the main thread.
 */
package com.bridevan.orion.recolor.presentation.gui;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.gui.NavBarRenderer;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.widgets.WidgetPageNavigation;
import com.bridevan.orion.recolor.core.RecolorSelection;
import com.bridevan.orion.recolor.core.RecolorSelectionResolver;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewOption;
import com.bridevan.orion.recolor.presentation.gui.widgets.QuickPaletteWidget;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Singleton
public class RecolorMenuView {

    private static final String TITLE = ChatColor.translateAlternateColorCodes('&', "&8Recolor");
    /**
     * Two rows of nine pairs per page; drawPairs maps list indices 0–8 to the A rows and 9–17 to
     * the B rows, so a larger value would spill past the B rows.
     */
    private static final int PAGE_SIZE = 18;
    /**
     * Row start slots: header 0–8, sources A 9–17, targets A 18–26, sources B 27–35, targets B
     * 36–44, leaving the bottom row 45–53 for controls such as apply at 51.
     */
    private static final int ROW_WAS_A = 9;
    private static final int ROW_BECOMES_A = 18;
    private static final int ROW_WAS_B = 27;
    private static final int ROW_BECOMES_B = 36;
    private static final int SLOT_APPLY = 51;
    /**
     * Slot 31 is row 3, column 4 (zero-based), the middle column of the fourth row.
     */
    private static final int SLOT_SELECTION_REQUIRED_WARNING = 31;
    private static final ItemStack HEADER_FILLER = new GuiItemService.ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
            .name(" ")
            .build();
    private static final ItemStack SELECTION_REQUIRED_FILLER = new GuiItemService.ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .name(" ")
            .build();

    private final RecolorMenuPresenter presenter;
    private final RecolorApplyService applyService;
    private final NavBarRenderer navigationService;
    private final CommonGuiConfig commonGuiConfig;
    private final RecolorSelectionResolver selectionResolver;
    private final TaskRunner taskRunner;

    @Inject
    public RecolorMenuView(RecolorMenuPresenter presenter, RecolorApplyService applyService,
                           RecolorSelectionResolver selectionResolver, NavBarRenderer navigationService,
                           CommonGuiConfig commonGuiConfig, TaskRunner taskRunner) {
        this.presenter = presenter;
        this.applyService = applyService;
        this.selectionResolver = selectionResolver;
        this.navigationService = navigationService;
        this.commonGuiConfig = commonGuiConfig;
        this.taskRunner = taskRunner;
    }

    /**
     * The page is clamped before rendering because the saved page can point past the last page.
     * For example, a session saved on page 3 that now has only 2 pages reopens on page 1.
     */
    public void open(Player player, World world, Region region) {
        RecolorGuiSession session = presenter.getOrCreateSession(player, world, region);
        int totalPages = presenter.getTotalPages(session, PAGE_SIZE);
        session.setCurrentPage(clampPage(session.getCurrentPage(), totalPages));

        render(player, session);
    }

    /**
     * Fills the grid with setItem only and adds no buttons, so this screen is a static notice.
     */
    public void openSelectionRequired(Player player) {
        OrionMenuHolder holder = new OrionMenuHolder();
        Inventory inventory = Bukkit.createInventory(holder, 54, TITLE);
        holder.setInventory(inventory);

        fillSelectionRequiredBackground(inventory);
        inventory.setItem(SLOT_SELECTION_REQUIRED_WARNING, buildSelectionRequiredWarningIcon());
        player.openInventory(inventory);
    }

    /**
     * The holder must own the inventory before any draw step, since every draw method reads it
     * back through holder.getInventory().
     */
    private void render(Player player, RecolorGuiSession session) {
        OrionMenuHolder holder = new OrionMenuHolder();
        Inventory inventory = Bukkit.createInventory(holder, 54, TITLE);
        holder.setInventory(inventory);

        drawHeader(holder);
        drawQuickPaletteRow(holder, session, player);
        drawPairs(holder, session);
        navigationService.draw(inventory, player, MenuType.RECOLOR);
        drawApplyButton(holder, player, session);
        drawPagination(holder, player, session);
        player.openInventory(inventory);
    }

    private void drawHeader(OrionMenuHolder holder) {
        Inventory inventory = holder.getInventory();
        for (int slot = 0; slot < ROW_WAS_A; slot++) {
            inventory.setItem(slot, HEADER_FILLER);
        }
    }

    private void drawQuickPaletteRow(OrionMenuHolder holder, RecolorGuiSession session, Player player) {
        QuickPaletteWidget.draw(
                holder,
                session.getQuickPaletteOptions(),
                option -> handleQuickPaletteClick(session, player, option)
        );
    }

    /**
     * While a resolve is in flight, tryBeginQuickPaletteResolve returns false, so repeated clicks
     * start no second task.
     */
    private void handleQuickPaletteClick(RecolorGuiSession session, Player player, QuickPalettePreviewOption option) {
        if (!session.tryBeginQuickPaletteResolve()) {
            return;
        }

        taskRunner.runAsync(() -> resolveQuickPaletteAsync(session, player, option));
    }

    /**
     * Runs off the main thread. Only the target computation happens here; the session and
     * inventory are touched in the sync callback that runSyncIfOnline schedules for the player.
     */
    private void resolveQuickPaletteAsync(RecolorGuiSession session, Player player, QuickPalettePreviewOption option) {
        Map<BlockType, BlockType> resolvedTargets = presenter.resolveQuickPaletteTargets(session, option);
        taskRunner.runSyncIfOnline(
                player,
                onlinePlayer -> applyQuickPaletteResultSync(onlinePlayer, session, resolvedTargets)
        );
    }

    private void applyQuickPaletteResultSync(Player player, RecolorGuiSession session, Map<BlockType, BlockType> resolvedTargets) {
        // The guard is released before the active-session check, so a result discarded because the
        // player opened another session still unlocks later quick palette clicks.
        session.endQuickPaletteResolve();
        if (!presenter.isActiveSession(player, session)) {
            return;
        }

        presenter.applyResolvedTargets(session, resolvedTargets);
        rerenderPreservingCursor(player, session);
    }

    private void drawPairs(OrionMenuHolder holder, RecolorGuiSession session) {
        List<RecolorEntry> pageEntries = presenter.getPageEntries(session, PAGE_SIZE);

        // Each entry fills two vertically paired slots in the same column: its source icon and its
        // clickable target button.
        for (int i = 0; i < pageEntries.size(); i++) {
            RecolorEntry entry = pageEntries.get(i);

            int wasSlot = computeWasSlot(i);
            drawOriginalSlot(holder, entry, wasSlot);

            int becomesSlot = computeBecomesSlot(i);
            drawTargetSlot(holder, session, entry, becomesSlot);
        }
    }

    /**
     * Example: index 4 gives column 4 in row A, slot 13; index 12 gives column 3 in row B, slot
     * 30. The matching target slots are 22 and 39.
     */
    private int computeWasSlot(int index) {
        int column = index % 9;
        int baseRow = (index < 9) ? ROW_WAS_A : ROW_WAS_B;
        return baseRow + column;
    }

    private int computeBecomesSlot(int index) {
        int column = index % 9;
        int baseRow = (index < 9) ? ROW_BECOMES_A : ROW_BECOMES_B;
        return baseRow + column;
    }

    private void drawOriginalSlot(OrionMenuHolder holder, RecolorEntry entry, int slot) {
        ItemStack icon = buildOriginalIcon(entry);
        holder.getInventory().setItem(slot, icon);
    }

    /**
     * Blocks whose type cannot be shown as an item get a barrier labelled with the block id, so
     * every source slot is still drawn.
     */
    private ItemStack buildOriginalIcon(RecolorEntry entry) {
        return resolveDisplayMaterial(entry.getOriginal())
                .map(this::buildValidOriginalIcon)
                .orElseGet(() -> buildMissingItemIcon(entry.getOriginal().id()));
    }

    private ItemStack buildValidOriginalIcon(Material material) {
        return new GuiItemService.ItemBuilder(material)
                .name("§f" + prettyName(material))
                .lore("§7Source block (read-only)")
                .glow()
                .build();
    }

    private ItemStack buildMissingItemIcon(String blockId) {
        return new GuiItemService.ItemBuilder(Material.BARRIER)
                .name("§cNo icon available")
                .lore("§7This block has no inventory item form", "§7(" + blockId + ")")
                .build();
    }

    private void drawTargetSlot(OrionMenuHolder holder, RecolorGuiSession session, RecolorEntry entry, int slot) {
        ItemStack icon = buildTargetIcon(entry);
        holder.addButton(slot, new GuiMenuButton(icon, event -> onTargetSlotClick(event, entry, session)));
    }

    /**
     * Right-click is checked first, so it always clears the target. Left-click only sets a target
     * from the cursor item when the presenter accepts it, and the menu is redrawn only after an
     * actual change.
     */
    private void onTargetSlotClick(InventoryClickEvent event, RecolorEntry entry, RecolorGuiSession session) {
        Player clicker = (Player) event.getWhoClicked();

        if (event.isRightClick()) {
            presenter.clearDesiredTarget(entry);
            rerenderPreservingCursor(clicker, session);
        } else if (event.isLeftClick() && presenter.trySetDesiredTarget(entry, event.getCursor())) {
            rerenderPreservingCursor(clicker, session);
        }
    }

    /**
     * With no target set, the slot gets an AIR icon but is still registered as a button, so it can
     * receive a cursor item. A target with no shape-matching variant shows the no-match barrier
     * instead of a block.
     */
    private ItemStack buildTargetIcon(RecolorEntry entry) {
        if (!entry.hasDesiredTarget()) {
            return new GuiItemService.ItemBuilder(Material.AIR).build();
        }

        Optional<BlockType> resolved = presenter.resolvePreview(entry);
        if (resolved.isEmpty()) {
            return buildNoShapeMatchIcon();
        }

        return resolveDisplayMaterial(resolved.get())
                .map(this::buildResolvedTargetIcon)
                .orElseGet(() -> buildResolvedMissingItemIcon(resolved.get().id()));
    }

    private ItemStack buildResolvedTargetIcon(Material material) {
        return new GuiItemService.ItemBuilder(material)
                .name("§a" + prettyName(material))
                .lore(commonGuiConfig.getText("controls.delete-pkm"))
                .build();
    }

    private ItemStack buildResolvedMissingItemIcon(String blockId) {
        return new GuiItemService.ItemBuilder(Material.BARRIER)
                .name("§cNo icon available")
                .lore("§7Resolved block has no inventory item form", "§7(" + blockId + ")", commonGuiConfig.getText("controls.delete-pkm"))
                .build();
    }

    private ItemStack buildNoShapeMatchIcon() {
        return new GuiItemService.ItemBuilder(Material.BARRIER)
                .name("§cNo shape match")
                .lore("§7No matching variant was found for this shape.", commonGuiConfig.getText("controls.delete-pkm"))
                .build();
    }

    /**
     * A block type can map to no Material, to a block-only Material, or make the adapter throw.
     * All three cases become empty, and callers show a barrier icon.
     */
    private Optional<Material> resolveDisplayMaterial(BlockType blockType) {
        try {
            Material material = BukkitAdapter.adapt(blockType);
            return (material != null && material.isItem()) ? Optional.of(material) : Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private void drawApplyButton(OrionMenuHolder holder, Player player, RecolorGuiSession session) {
        ItemStack icon = new GuiItemService.ItemBuilder(Material.ANVIL)
                .name("§aApply Replace")
                .lore("§7Execute the configured pairs", "§7across the selected region.")
                .build();
        holder.addButton(SLOT_APPLY, new GuiMenuButton(icon, event -> handleApplyClick(player, session)));
    }

    /**
     * The checks run in order: at least one pair, a current selection, and a selection matching
     * the session's world and bounds. The last check stops pairs built from one region from being
     * applied to another.
     */
    private void handleApplyClick(Player player, RecolorGuiSession session) {
        Map<BlockType, BlockType> desiredTargets = presenter.collectDesiredTargets(session);
        if (desiredTargets.isEmpty()) {
            player.sendMessage("§cNo recolor pairs configured. Set at least one block above.");
            return;
        }

        Optional<RecolorSelection> currentSelection = selectionResolver.resolve(player);
        if (currentSelection.isEmpty()) {
            player.sendMessage("§cMake a region selection first.");
            return;
        }

        RecolorSelection selection = currentSelection.get();
        if (!isSessionMatchingSelection(session, selection)) {
            player.sendMessage("§cYour selection changed since this menu was opened. Reopen //recolor to refresh the pairs.");
            return;
        }

        applyService.apply(player, selection.region(), desiredTargets);
    }

    /**
     * Compares only the world and the min/max corners, so a selection with the same bounding box
     * counts as unchanged.
     */
    private boolean isSessionMatchingSelection(RecolorGuiSession session, RecolorSelection selection) {
        BlockVector3 min = selection.region().getMinimumPoint();
        BlockVector3 max = selection.region().getMaximumPoint();
        return session.matchesRegion(selection.world(), min, max);
    }

    /**
     * With one page, page 0 has neither arrow. With zero pages, hasNext is also false because 0 <
     * -1 fails. The callback stores newPage as given and redraws.
     */
    private void drawPagination(OrionMenuHolder holder, Player player, RecolorGuiSession session) {
        int totalPages = presenter.getTotalPages(session, PAGE_SIZE);
        int page = session.getCurrentPage();
        boolean hasPrev = page > 0;
        boolean hasNext = page < totalPages - 1;

        WidgetPageNavigation.draw(
                holder,
                commonGuiConfig,
                page,
                hasPrev,
                hasNext,
                newPage -> {
                    session.setCurrentPage(newPage);
                    rerenderPreservingCursor(player, session);
                }
        );
    }

    /**
     * Covers every slot of the inventory, including the slot that then gets the warning icon.
     */
    private void fillSelectionRequiredBackground(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, SELECTION_REQUIRED_FILLER);
        }
    }

    private ItemStack buildSelectionRequiredWarningIcon() {
        return new GuiItemService.ItemBuilder(Material.BARRIER)
                .name("§cNo region selected")
                .lore("§7Use //pos1 and //pos2, or a wand,", "§7to select a region first.")
                .build();
    }

    /**
     * The held item is taken off the cursor before the new inventory opens, and a clone is put
     * back on a later main-thread task, so the item the player was holding (for example one about
     * to be dropped onto a target) stays on the cursor across the rebuild.
     */
    private void rerenderPreservingCursor(Player player, RecolorGuiSession session) {
        ItemStack cursor = player.getItemOnCursor();
        boolean hasCursor = cursor != null && cursor.getType() != Material.AIR;
        if (hasCursor) {
            player.setItemOnCursor(null);
        }
        render(player, session);
        if (hasCursor) {
            ItemStack clone = cursor.clone();
            taskRunner.runSync(() -> player.setItemOnCursor(clone));
        }
    }

    /**
     * Examples: 0 pages gives 0; page 5 of 3 gives 2; page -1 gives 0.
     */
    private int clampPage(int rawPage, int totalPages) {
        if (totalPages <= 0) {
            return 0;
        }
        if (rawPage >= totalPages) {
            return totalPages - 1;
        }
        return Math.max(rawPage, 0);
    }

    /**
     * Example: DARK_OAK_PLANKS becomes "Dark Oak Planks". Empty pieces from adjacent underscores
     * are skipped, and trim removes the trailing space.
     */
    private String prettyName(Material material) {
        String[] words = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return result.toString().trim();
    }
}
