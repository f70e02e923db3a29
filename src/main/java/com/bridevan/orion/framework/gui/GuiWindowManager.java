package com.bridevan.orion.framework.gui;

import com.bridevan.orion.brush.presentation.gui.selector.BrushSelectorSessionStore;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.events.OrionGuiNavigationEvent;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.recolor.core.RecolorSelection;
import com.bridevan.orion.recolor.core.RecolorSelectionResolver;
import com.bridevan.orion.recolor.presentation.gui.RecolorMenuView;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manages all GUI menu interactions, click handling, and screen navigation.
 * <p>
 * Navigation changes are signalled by firing {@link OrionGuiNavigationEvent}.
 */
@Singleton
public class GuiWindowManager implements Listener {

  private final JavaPlugin plugin;
  private final BrushStateManager brushStateManager;
  private final GuiStateManager sessionManager;
  private final MessageManager messageManager;
  private final NamespacedKey actionKey;
  private final TaskRunner taskRunner;
  private final Provider<RecolorMenuView> recolorMenuViewProvider;
  private final RecolorSelectionResolver recolorSelectionResolver;
  private final BrushSelectorSessionStore brushSelectorSessionStore;

  /**
   * Constructs the GUI manager.
   *
   * @param plugin
   *          Core plugin instance
   * @param brushStateManager
   *          Central brush state tracker
   * @param messageManager
   *          Localized message provider
   * @param sessionManager
   *          Player session lifecycle handler
   */
  @Inject
  public GuiWindowManager(JavaPlugin plugin,
                          BrushStateManager brushStateManager,
                          MessageManager messageManager,
                          Provider<RecolorMenuView> recolorMenuViewProvider,
                          RecolorSelectionResolver recolorSelectionResolver,
                          GuiStateManager sessionManager,
                          TaskRunner taskRunner,
                          BrushSelectorSessionStore brushSelectorSessionStore) {
    this.plugin = plugin;
    this.brushStateManager = brushStateManager;
    this.messageManager = messageManager;
    // Only items carrying a STRING value under this plugin-namespaced "brush_action" key are
    // treated as action items by processActionItem.
    this.actionKey = new NamespacedKey(plugin, "brush_action");
    this.recolorMenuViewProvider = recolorMenuViewProvider;
    this.recolorSelectionResolver = recolorSelectionResolver;
    this.sessionManager = sessionManager;
    this.taskRunner = taskRunner;
    this.brushSelectorSessionStore = brushSelectorSessionStore;
  }

  /**
   * @return The owning plugin instance.
   */
  public JavaPlugin getPlugin() {
    return plugin;
  }

  // --- Navigation / opening ---

  /**
   * Opens the brush settings menu.
   *
   * @param player
   *          Target player
   */
  public void openBrushSettings(Player player) {
    // SETTINGS is recorded as both the last menu and the last tools menu. NavBarRenderer reads the
    // tools value to choose where the center button leads from other menus.
    GuiSession session = sessionManager.getSession(player);
    session.setLastMenuType(MenuType.SETTINGS);
    session.setLastToolsMenuType(MenuType.SETTINGS);

    // Nothing is opened here directly. Listeners of OrionGuiNavigationEvent build and show the
    // inventory, and this menu passes no context.
    fireNavigationEvent(player, MenuType.SETTINGS, null);
  }

  /**
   * Opens the brush selector grid menu.
   *
   * @param player
   *          Target player
   */
  public void openBrushSelector(Player player) {
    GuiSession session = sessionManager.getSession(player);
    // Any snapshot kept from a previous selector visit is dropped before the list is opened.
    brushSelectorSessionStore.getOrCreate(player).clearSelectorSnapshot();
    session.setLastMenuType(MenuType.LIST);
    session.setLastToolsMenuType(MenuType.LIST);
    fireNavigationEvent(player, MenuType.LIST, null);
  }

  /**
   * Opens the commands menu.
   */
  public void openCommandsMenu(Player player) {
    openCommandsMenuInternal(player, true);
  }

  private void openCommandsMenuInternal(Player player, boolean notifyOnDenial) {
    sessionManager.getSession(player).setLastMenuType(MenuType.COMMANDS);
    fireNavigationEvent(player, MenuType.COMMANDS, null);
  }

  /**
   * Opens the clipboard browser menu.
   */
  public void openClipboardMenu(Player player) {
    sessionManager.getSession(player).setLastMenuType(MenuType.CLIPBOARD);
    handleClipboardOpen(player);
  }

  /**
   * Opens the main hub menu (alias for clipboard).
   *
   * @param player
   *          Target player
   */
  public void openMainMenu(Player player) {
    openClipboardMenu(player);
  }

  /**
   * Opens the recolor menu if the selection is resolved and the player has permission.
   */
  public void openRecolorMenu(Player player) {
    openRecolorMenuInternal(player, true);
  }

  private void openRecolorMenuInternal(Player player, boolean notifyOnDenial) {
    // Without the permission the player lands on the brush selector instead. The message is sent
    // only when notifyOnDenial is true, and openLastMenu passes false so reopening falls back
    // silently.
    if (!player.hasPermission("1b1v.recolor.use")) {
      if (notifyOnDenial) {
        messageManager.sendMessage(player, "command.no-permission");
      }
      openBrushSelector(player);
      return;
    }

    // The last menu type is set to RECOLOR only once a selection resolves. Without one, the
    // selection-required view opens and the recorded type stays as it was.
    Optional<RecolorSelection> selectionOpt = recolorSelectionResolver.resolve(player);
    if (selectionOpt.isEmpty()) {
      if (notifyOnDenial) {
        player.sendMessage("§cMake a region selection first (//pos1 and //pos2, or a wand).");
      }
      recolorMenuViewProvider.get().openSelectionRequired(player);
      return;
    }

    RecolorSelection selection = selectionOpt.get();
    sessionManager.getSession(player).setLastMenuType(MenuType.RECOLOR);
    recolorMenuViewProvider.get().open(player, selection.world(), selection.region());
  }

  /**
   * Switches to another menu via the provided callback, keeping the item held on the cursor.
   * The cursor is cleared before opening and restored afterwards through the task runner.
   *
   * @param player
   *          The player performing the switch
   * @param opener
   *          The callback that opens the next menu
   * @param cursorItem
   *          The item currently held by the player's cursor
   */
  public void switchMenu(Player player, Consumer<Player> opener, ItemStack cursorItem) {
    // A null or AIR cursor counts as holding nothing, and then the cursor is left untouched.
    boolean hasCursor = cursorItem != null && cursorItem.getType() != Material.AIR;

    if (hasCursor) {
      // The cursor is emptied before the opener runs, so no item sits on it while the next menu
      // opens.
      player.setItemOnCursor(null);
    }

    opener.accept(player);

    if (hasCursor) {
      // A clone is restored, so the item given back does not depend on later changes to the
      // caller's cursorItem.
      ItemStack c = cursorItem.clone();
      taskRunner.runSync(() -> player.setItemOnCursor(c));
    }
  }

  /**
   * Opens clipboard and clears brush-specific identification.
   *
   * @param player
   *          Target player
   */
  public void handleClipboardOpen(Player player) {
    handleClipboardOpenInternal(player, true);
  }

  private void handleClipboardOpenInternal(Player player, boolean notifyOnDenial) {
    GuiSession session = sessionManager.getSession(player);
    session.setLastMenuType(MenuType.CLIPBOARD);

    // Brush identification is reset before opening the clipboard: no id, index 0 and no material.
    session.setViewingBrushId(null);
    session.setViewingBrushIndex(0);
    session.setViewingBrushMaterial(null);

    syncClipboardContext(player, session);

    // Unlike the other menus, the clipboard passes the session itself as the event context.
    fireNavigationEvent(player, MenuType.CLIPBOARD, session);
  }

  private void syncClipboardContext(Player player, GuiSession session) {}

  private void fireNavigationEvent(Player player, MenuType type, Object context) {
    OrionGuiNavigationEvent event = new OrionGuiNavigationEvent(player, type, context);
    Bukkit.getPluginManager().callEvent(event);
  }

  /**
   * Opens the last used menu for the player, defaulting to brush selector if none found.
   *
   * @param player
   *          Target player
   */
  public void openLastMenu(Player player) {
    MenuType type = sessionManager.getSession(player).getLastMenuType();

    // BRUSH reopens settings just like SETTINGS, and RECOLOR reopens without denial messages.
    // Every other type, including CLIPBOARD and COMMANDS, falls back to the brush selector.
    switch (type) {
      case SETTINGS:
      case BRUSH:
        openBrushSettings(player);
        break;
      case RECOLOR:
        openRecolorMenuInternal(player, false);
        break;
      default:
        openBrushSelector(player);
        break;
    }
  }

  // --- Event Listeners ---

  /**
   * Handles interaction within Orion inventories.
   *
   * @param event
   *          Click event payload
   */
  @EventHandler
  public void onInventoryClick(InventoryClickEvent event) {
    if (!(event.getWhoClicked() instanceof Player player)) {
      return;
    }

    // Only inventories whose top holder is an OrionMenuHolder are handled. Other inventories keep
    // vanilla click behaviour.
    if (!(event.getInventory().getHolder() instanceof OrionMenuHolder menuHolder)) {
      return;
    }

    // Clicks in the player's own inventory stay allowed, except shift-clicks, which would move
    // items into the menu.
    if (event.getClickedInventory() != event.getInventory()) {
      if (event.isShiftClick()) {
        event.setCancelled(true);
      }
      return;
    }

    // Every click inside the menu is cancelled before dispatch, so items cannot be taken out and
    // buttons never have to cancel the event themselves.
    event.setCancelled(true);

    // getSlot is the index in the clicked inventory. Here that is the menu itself, so it matches
    // the slots buttons are registered under.
    GuiMenuButton button = menuHolder.getButton(event.getSlot());

    if (button != null) {
      button.onClick(event);
      return;
    }

    // Slots without a registered button fall back to the action stored on the clicked item.
    processActionItem(player, event.getCurrentItem(), event);
  }

  @EventHandler
  public void onInventoryDrag(InventoryDragEvent event) {
    if (!(event.getInventory().getHolder() instanceof OrionMenuHolder)) {
      return;
    }

    int topSize = event.getInventory().getSize();
    // Raw slots below the top size belong to the menu. In a 54-slot menu, raw slots 0–53 are the
    // menu and 54 and above are the player's inventory. A drag touching even one menu slot is
    // cancelled as a whole.
    boolean touchesMenu = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);

    if (touchesMenu) {
      event.setCancelled(true);
    }
  }

  private void processActionItem(Player player, ItemStack item, InventoryClickEvent event) {
    if (item == null || !item.hasItemMeta()) {
      return;
    }

    ItemMeta meta = item.getItemMeta();
    if (!meta.getPersistentDataContainer().has(actionKey, PersistentDataType.STRING)) {
      return;
    }

    String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
    if (action == null) {
      return;
    }

    handleGlobalNavigation(player, action, event);
  }

  private void handleGlobalNavigation(Player player, String action, InventoryClickEvent event) {
    // Only these two actions do anything, and any other action string is ignored.
    switch (action) {
      case "OPEN_BRUSH_LIST":
        openBrushSelector(player);
        break;
      case "OPEN_BRUSH_SETTINGS":
        openBrushSettings(player);
        break;
      default:
        break;
    }
  }
}
