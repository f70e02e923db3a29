/*
 * Draws the bottom navigation row of Orion menus. For every menu except the clipboard, it first
 * fills slots 45–53 with a gray glass pane, then places a context-dependent center button at slot
 * 49. The button's icon, label and click action depend on three things: the current menu type,
 * whether the item in the player's main hand resolves to a brush state, and, for the remaining
 * menus, the last tools menu stored in the player's GUI session. Clicks call back into
 * GuiWindowManager's open methods.
 */
package com.bridevan.orion.framework.gui;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiItemService.ItemBuilder;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.google.inject.Inject;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Renders the bottom-row navigation UI for all Orion menus.
 * <p>
 * Depends on {@link CommonGuiConfig} for center button labels and lore.
 */
public class NavBarRenderer {

  private final GuiWindowManager guiWindowManager;
  private final CommonGuiConfig commonGuiConfig;
  private final BrushStateManager stateManager;
  private final GuiStateManager sessionManager;

  /**
   * A single pane instance, built once, fills all nine bottom slots of every menu; the name " "
   * gives it a blank title.
   */
  private final ItemStack glassPane;

  @Inject
  public NavBarRenderer(GuiStateManager sessionManager,
                        GuiWindowManager guiWindowManager,
                        CommonGuiConfig commonGuiConfig,
                        BrushStateManager stateManager) {
    this.guiWindowManager = guiWindowManager;
    this.commonGuiConfig = commonGuiConfig;
    this.stateManager = stateManager;
    this.sessionManager = sessionManager;

    this.glassPane = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
  }

  /**
   * Draws the standard navigation bar into the lower inventory row.
   *
   * @param menu
   *          Inventory to mutate
   * @param player
   *          Target player
   * @param currentMenu
   *          Active menu mode
   */
  public void draw(Inventory menu, Player player, MenuType currentMenu) {
    Object holder = menu.getHolder();
    // Buttons can only be registered on an OrionMenuHolder, so an inventory with any other holder
    // is left unchanged.
    if (!(holder instanceof OrionMenuHolder menuHolder)) {
      return;
    }

    // The clipboard menu skips the fill, so this renderer does not overwrite whatever else
    // occupies its bottom row.
    if (currentMenu != MenuType.CLIPBOARD) {
      fillBackground(menu);
    }

    drawToolsButton(menuHolder, player, currentMenu);
  }

  private void fillBackground(Inventory menu) {
    // Slots 45 through 53 are the last row of a six-row, 54-slot inventory, so this assumes a menu
    // of that size.
    for (int i = 45; i < 54; i++) {
      menu.setItem(i, glassPane);
    }
  }

  private void drawCommandsButton(OrionMenuHolder holder, Player player, MenuType currentMenu) {
    boolean isActive = (currentMenu == MenuType.COMMANDS);
    ItemStack item = createCommandsItem(isActive);

    holder.addButton(50, new GuiMenuButton(item, event -> {
      if (!isActive) {
        guiWindowManager.openCommandsMenu(player);
      }
    }));
  }

  private ItemStack createCommandsItem(boolean isActive) {
    String name = commonGuiConfig.nav().getCommandsName();

    ItemBuilder builder = new ItemBuilder(Material.NAME_TAG).name(name);

    if (isActive) {
      builder.glow();
      builder.addLore(commonGuiConfig.nav().getCommandsLoreCurrent());
    } else {
      builder.lore(commonGuiConfig.nav().getCommandsLore());
    }

    return buildSanitizedItem(builder);
  }

  private void drawToolsButton(OrionMenuHolder holder, Player player, MenuType currentMenu) {
    BrushVisualContext context = resolveBrushContext(player);

    // LIST and SETTINGS each get their own button. CLIPBOARD, COMMANDS and RECOLOR share one that
    // returns to the last tools menu. Any other menu type gets no center button.
    switch (currentMenu) {
      case LIST:
        drawButtonForListMenu(holder, player, context);
        break;
      case SETTINGS:
        drawButtonForSettingsMenu(holder, player, context);
        break;
      case CLIPBOARD:
      case COMMANDS:
      case RECOLOR:
        drawButtonForOtherMenus(holder, player, context);
        break;
      default:
        break;
    }
  }

  private void drawButtonForListMenu(OrionMenuHolder holder, Player player, BrushVisualContext context) {
    ItemBuilder builder = new ItemBuilder(Material.NAME_TAG).name(commonGuiConfig.nav().getCenterListName())
                                                            .glow();

    // With a brush in hand, the glowing list button offers the settings and appends the brush
    // title in gray. Otherwise it reopens the selector.
    if (context.hasBrush()) {
      builder.lore(commonGuiConfig.nav().getCenterSettingsLore());
      builder.addLore("§7(" + context.title() + ")");
      holder.addButton(49, new GuiMenuButton(buildSanitizedItem(builder),
                                             event -> guiWindowManager.openBrushSettings(player)));
    } else {
      builder.lore(commonGuiConfig.nav().getCenterListLore());
      holder.addButton(49, new GuiMenuButton(buildSanitizedItem(builder),
                                             event -> guiWindowManager.openBrushSelector(player)));
    }
  }

  private void drawButtonForSettingsMenu(OrionMenuHolder holder, Player player, BrushVisualContext context) {
    // The settings button shows the held material and brush title and leads back to the selector.
    // With no brush it falls back to a barrier icon and the title formatted from "Unknown".
    ItemBuilder builder = new ItemBuilder(context.icon()).name(context.title())
                                                         .lore(commonGuiConfig.nav().getCenterListLore())
                                                         .glow();
    holder.addButton(49, new GuiMenuButton(buildSanitizedItem(builder),
                                           event -> guiWindowManager.openBrushSelector(player)));
  }

  private void drawButtonForOtherMenus(OrionMenuHolder holder, Player player, BrushVisualContext context) {
    MenuType target = sessionManager.getSession(player).getLastToolsMenuType();

    // A stored SETTINGS target is downgraded to LIST when no brush resolves. Example: the last
    // tools menu was SETTINGS and the hand is empty, so hasBrush is false and the target becomes
    // LIST. The result is a name-tag button that opens the selector.
    if (target == MenuType.SETTINGS && !context.hasBrush()) {
      target = MenuType.LIST;
    }

    // Unlike the list and settings buttons, both buttons in this method are built without glow.
    if (target == MenuType.SETTINGS) {
      ItemBuilder builder = new ItemBuilder(context.icon()).name(context.title())
                                                           .lore(commonGuiConfig.nav().getCenterSettingsLore());
      holder.addButton(49, new GuiMenuButton(buildSanitizedItem(builder),
                                             event -> guiWindowManager.openBrushSettings(player)));
    } else {
      ItemBuilder builder = new ItemBuilder(Material.NAME_TAG).name(commonGuiConfig.nav().getCenterListName())
                                                              .lore(commonGuiConfig.nav().getCenterListLore());
      holder.addButton(49, new GuiMenuButton(buildSanitizedItem(builder),
                                             event -> guiWindowManager.openBrushSelector(player)));
    }
  }

  private BrushVisualContext resolveBrushContext(Player player) {
    ItemStack hand = player.getInventory().getItemInMainHand();
    // An empty hand yields a placeholder context: not a brush, a barrier icon, and the title
    // formatted from "Unknown".
    if (hand == null || hand.getType() == Material.AIR) {
      return new BrushVisualContext(false, Material.BARRIER, commonGuiConfig.nav()
                                                                            .getCenterSettingsName("Unknown"));
    }

    // The brush state is looked up from the player and the held material; a null result gives the
    // same placeholder as an empty hand.
    BrushState state = stateManager.resolveActiveState(player, hand.getType());
    if (state == null) {
      return new BrushVisualContext(false, Material.BARRIER, commonGuiConfig.nav()
                                                                            .getCenterSettingsName("Unknown"));
    }

    String brushName = state.getGuiIdentifier();
    String brushTitle = commonGuiConfig.nav().getCenterSettingsName(brushName);

    // The icon is the held material, so the settings buttons show the same item the player is
    // holding.
    return new BrushVisualContext(true, hand.getType(), brushTitle);
  }

  private ItemStack buildSanitizedItem(ItemBuilder builder) {
    ItemStack item = builder.build();
    // Every navigation item built here passes through GuiItemService.hideAttributes before it is
    // placed.
    GuiItemService.hideAttributes(item);
    return item;
  }

  /**
   * Snapshot taken on each draw: whether a brush resolved, the icon material, and the already
   * formatted title.
   */
  private record BrushVisualContext(boolean hasBrush,
                                    Material icon, String title) {
  }
}
