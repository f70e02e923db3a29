/*
 * Edits a list of material names as a paged 54-slot inventory. Callers pass either a set of
 * materials or a comma-separated string, and both are turned into one mutable list of names. Every
 * render builds a fresh inventory, with glass rows and the nav bar, up to 27 entries in slots 9 to
 * 35, add, clear and back buttons in slots 42 to 44, any extra buttons and page navigation. All
 * button handlers share that same list. Each edit changes the list, hands the comma-joined result
 * (or null when empty) to onSave, and reopens the menu so it redraws from the changed list.
 */
package com.bridevan.orion.brush.presentation.gui.settings;

import com.bridevan.orion.framework.gui.NavBarRenderer;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.widgets.WidgetPageNavigation;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Singleton
public class GuiMaterialListMenu {

    private final NavBarRenderer navigationService;
    private final CommonGuiConfig commonGuiConfig;
    private final MessageManager messageManager;

    /**
     * The number of entries per page, which fills the three rows from slot 9 to slot 35.
     */
    private static final int PAGE_SIZE = 27;
    private static final ItemStack GLASS_PANE = new GuiItemService.ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();

    @Inject
    public GuiMaterialListMenu(NavBarRenderer navigationService, CommonGuiConfig commonGuiConfig, MessageManager messageManager) {
        this.navigationService = navigationService;
        this.commonGuiConfig = commonGuiConfig;
        this.messageManager = messageManager;
    }

    /**
     * Callers hold Material values, but the editor works on lowercase names, so the set is
     * converted on the way in and parsed back on save.
     */
    public void open(Player player, String title, Set<Material> materials, int limit, Map<Integer, GuiMenuButton> extraButtons, Consumer<Set<Material>> onSave, Runnable onBack) {
        List<String> stringList = new ArrayList<>();
        if (materials != null) {
            for (Material m : materials) {
                // Null entries and AIR are dropped, so a set holding only AIR opens as an empty
                // list.
                if (m != null && m != Material.AIR) {
                    stringList.add(m.name().toLowerCase());
                }
            }
        }

        open(player, title, stringList, limit, 0, extraButtons, csvString -> {
            Set<Material> newSet = new HashSet<>();
            if (csvString != null && !csvString.isEmpty()) {
                String[] parts = csvString.split(",");
                for (String part : parts) {
                    // Names that matchMaterial does not recognise are dropped silently, so
                    // "stone,xyz" saves as {STONE}.
                    Material matched = Material.matchMaterial(part);
                    if (matched != null) newSet.add(matched);
                }
            }

            if (newSet.isEmpty()) {
                // An empty result is replaced by {AIR}, so onSave never receives an empty set;
                // clearing the list saves {AIR}.
                newSet.add(Material.AIR);
            }
            onSave.accept(newSet);
        }, onBack);
    }

    public void open(Player player, String title, String currentList, int limit, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        List<String> elements = new ArrayList<>();
        if (currentList != null && !currentList.isEmpty()) {
            // The split names are copied into an ArrayList because Arrays.asList has a fixed size
            // and the editor adds and removes entries. Parts are not trimmed, so "stone, dirt"
            // keeps " dirt" with its leading space.
            elements.addAll(Arrays.asList(currentList.split(",")));
        }

        open(player, title, elements, limit, 0, extraButtons, onSave, onBack);
    }

    private void open(Player player, String title, List<String> elements, int limit, int page, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        String fullTitle = title;
        // Only the inventory title is cut to 32 characters; the full title is passed on, so each
        // reopen cuts it again from the original.
        if (fullTitle.length() > 32) fullTitle = fullTitle.substring(0, 32);

        OrionMenuHolder holder = new OrionMenuHolder();
        Inventory menu = Bukkit.createInventory(holder, 54, fullTitle);
        holder.setInventory(menu);

        // The inventory is filled before it is opened.
        draw(holder, player, title, elements, limit, page, extraButtons, onSave, onBack);
        player.openInventory(menu);
    }

    private void draw(OrionMenuHolder holder, Player player, String title, List<String> elements, int limit, int rawPage, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        Inventory menu = holder.getInventory();

        drawBorders(menu);
        navigationService.draw(menu, player, MenuType.SETTINGS);

        int totalItems = elements.size();
        // The page count rounds up: 28 entries give ceil(28/27) = 2 pages, and an empty list gives
        // 0.
        int totalPages = (int) Math.ceil((double) totalItems / PAGE_SIZE);
        int page = normalizePage(rawPage, totalPages);

        drawList(holder, elements, page, limit, title, extraButtons, onSave, onBack);
        drawActionButtons(holder, player, elements, limit, page, title, extraButtons, onSave, onBack);

        if (extraButtons != null) {
            // Extra buttons are added after the list and action buttons on every redraw.
            extraButtons.forEach(holder::addButton);
        }

        boolean hasPrev = page > 0;
        // With 0 pages, page is 0 and 0 < -1 is false, so neither arrow is enabled.
        boolean hasNext = page < totalPages - 1;

        WidgetPageNavigation.draw(
                holder,
                commonGuiConfig,
                page,
                hasPrev,
                hasNext,
                newPage -> open(player, title, elements, limit, newPage, extraButtons, onSave, onBack)
        );
    }

    private void drawList(OrionMenuHolder holder, List<String> elements, int page, int limit, String title, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        // On page 1 with 30 entries, indices 27 to 29 go to slots 9 to 11.
        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, elements.size());

        int baseSlot = 9;
        for (int i = startIndex; i < endIndex; i++) {
            int slot = baseSlot + (i - startIndex);
            String matName = elements.get(i);
            Material mat = Material.matchMaterial(matName);
            // Names that no material matches are shown as bedrock but keep their own text as the
            // label.
            if (mat == null) mat = Material.BEDROCK;

            GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(mat)
                    .name("§f" + matName)
                    .lore("§7" + commonGuiConfig.getText("controls.delete-pkm"));

            int currentIndex = i;
            holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
                // Only a right-click removes an entry; other clicks do nothing.
                if (event.isRightClick()) {
                    // The handler removes the index captured when the page was drawn, then reopens
                    // at the same page. This rebuilds every slot's index from the shortened list.
                    elements.remove(currentIndex);
                    save(elements, onSave);
                    open((Player) event.getWhoClicked(), title, elements, limit, page, extraButtons, onSave, onBack);
                }
            }));
        }
    }

    private void save(List<String> elements, Consumer<String> onSave) {
        String result = String.join(",", elements);
        // An empty list is reported as null rather than "", so ["stone","dirt"] saves as
        // "stone,dirt" and [] saves as null.
        if (result.isEmpty()) result = null;
        onSave.accept(result);
    }

    private int normalizePage(int rawPage, int totalPages) {
        // Out-of-range pages are clamped: page 3 with 2 pages becomes 1, and -1 becomes 0. When
        // there are 0 pages, any non-negative page is returned unchanged.
        if (totalPages > 0 && rawPage >= totalPages) {
            return totalPages - 1;
        } else if (rawPage < 0) {
            return 0;
        }
        return rawPage;
    }

    private void drawBorders(Inventory menu) {
        // Unlike the settings router, both rows are filled completely; the nav bar is drawn over
        // them afterwards in draw.
        for (int i = 0; i < 9; i++) menu.setItem(i, GLASS_PANE);
        for (int i = 45; i < 54; i++) menu.setItem(i, GLASS_PANE);
    }

    private void drawActionButtons(OrionMenuHolder holder, Player player, List<String> elements, int limit, int page, String title, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        holder.addButton(42, new GuiMenuButton(
                new GuiItemService.ItemBuilder(Material.HOPPER)
                        .name("§a" + commonGuiConfig.getText("actions.add-block"))
                        .lore("§7" + commonGuiConfig.getText("controls.add-block-hint"))
                        .build(),
                event -> handleAddItem(player, event.getCursor(), elements, limit, page, title, extraButtons, onSave, onBack)
        ));

        holder.addButton(43, new GuiMenuButton(
                new GuiItemService.ItemBuilder(Material.LAVA_BUCKET)
                        .name("§c" + commonGuiConfig.getText("actions.clear-list"))
                        .lore("§7" + commonGuiConfig.getText("controls.shift-lkm-confirm"))
                        .build(),
                event -> {
                    // Clearing requires a shift-click, so a plain click on the lava bucket does
                    // nothing.
                    if (event.isShiftClick()) {
                        handleClearList(player, elements, title, limit, extraButtons, onSave, onBack);
                    }
                }
        ));

        holder.addButton(44, new GuiMenuButton(
                new GuiItemService.ItemBuilder(Material.BARRIER)
                        .name("§c" + commonGuiConfig.getText("actions.done-back"))
                        .build(),
                event -> onBack.run()
        ));
    }

    private void handleAddItem(Player player, ItemStack cursor, List<String> elements, int limit, int page, String title, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        // The cursor must hold a block type. Empty cursors and non-block items only get the prompt
        // message.
        if (cursor != null && cursor.getType() != Material.AIR && cursor.getType().isBlock()) {
            String matName = cursor.getType().name().toLowerCase();
            // Duplicates are detected by lowercase name. The limit is checked only for new names,
            // so with limit 5 and 5 entries a sixth is refused, and with limit 0 nothing can be
            // added.
            if (!elements.contains(matName)) {
                if (elements.size() >= limit) {
                    messageManager.send(player, OrionMessage.GUI_LIMIT_REACHED);
                    return;
                }
                elements.add(matName);
                save(elements, onSave);
                // The menu reopens at the current page, where the page is clamped if the new entry
                // starts a page that was not there before.
                open(player, title, elements, limit, page, extraButtons, onSave, onBack);
            } else {
                messageManager.send(player, OrionMessage.GUI_MAT_EXISTS);
            }
        } else {
            messageManager.send(player, OrionMessage.GUI_MAT_PROMPT);
        }
    }

    private void handleClearList(Player player, List<String> elements, String title, int limit, Map<Integer, GuiMenuButton> extraButtons, Consumer<String> onSave, Runnable onBack) {
        elements.clear();
        save(elements, onSave);
        // After a clear, the menu reopens at page 0 because the list is now empty.
        open(player, title, elements, limit, 0, extraButtons, onSave, onBack);
    }
}
