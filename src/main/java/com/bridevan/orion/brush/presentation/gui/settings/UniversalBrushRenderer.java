/*
 * Draws the brush settings screen into an existing menu holder. Each draw clears the content rows
 * and builds a new controller. That controller's refresh callback fires an OrionGuiNavigationEvent
 * for the SETTINGS menu with the same state. The registered widget providers then place widgets
 * through a DynamicGridBuilder, which is committed, and the brush info icon is drawn last. Tab
 * selection always resolves to SETTINGS, and the widget registry is fetched through a Guice
 * Provider on each draw.
 */
package com.bridevan.orion.brush.presentation.gui.settings;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.presentation.gui.api.WidgetProvider;
import com.bridevan.orion.brush.presentation.gui.selector.BrushDescriptionService;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetInfoIcon;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.DynamicGridBuilder;
import com.bridevan.orion.brush.services.BrushRotationService;
import com.bridevan.orion.framework.gui.GuiRegistry;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.bridevan.orion.framework.gui.data.enums.BrushTab;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.events.OrionGuiNavigationEvent;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;

/**
 * Universal renderer that uses capabilities to render UI for any brush type.
 *
 * <p>Manages the layout via {@link DynamicGridBuilder} and dispatches rendering to the registered
 * {@link WidgetProvider}s.
 */
public class UniversalBrushRenderer {

  private final ConfigurationGuiStore configStore;
  private final GuiMaterialListMenu maskMenu;
  private final FaweIntegrationService faweIntegrationService;
  private final BrushDescriptionService descriptionService;
  private final MessageManager messageManager;
  private final GuiStateManager sessionManager;
  private final Provider<GuiRegistry> registryProvider;
  private final BrushRotationService brushRotationService;

  /**
   * The Provider postpones getting GuiRegistry until draw time instead of requiring it at
   * construction.
   */
  @Inject
  public UniversalBrushRenderer(
      GuiStateManager sessionManager,
      ConfigurationGuiStore configStore,
      GuiMaterialListMenu maskMenu,
      FaweIntegrationService faweIntegrationService,
      BrushDescriptionService descriptionService,
      MessageManager messageManager,
      Provider<GuiRegistry> registryProvider,
      BrushRotationService brushRotationService) {
    this.configStore = configStore;
    this.maskMenu = maskMenu;
    this.faweIntegrationService = faweIntegrationService;
    this.descriptionService = descriptionService;
    this.messageManager = messageManager;
    this.sessionManager = sessionManager;
    this.registryProvider = registryProvider;
    this.brushRotationService = brushRotationService;
  }

  /**
   * Draws the brush settings interface.
   *
   * @param holder The menu holder.
   * @param state The current brush state.
   * @param player The player viewing the menu.
   */
  public void draw(OrionMenuHolder holder, BrushState state, Player player) {

    // Refresh does not redraw directly; it raises a navigation event for SETTINGS carrying this
    // state and leaves the redraw to whatever handles that event.
    Runnable refreshCallback =
        () -> {
          OrionGuiNavigationEvent event =
              new OrionGuiNavigationEvent(player, MenuType.SETTINGS, state);
          Bukkit.getPluginManager().callEvent(event);
        };

    // A new controller per draw binds this state, player and refresh callback for the widgets
    // placed in this pass.
    UniversalBrushController ubc =
        new UniversalBrushController(
            state,
            player,
            faweIntegrationService,
            maskMenu,
            configStore.getCommon(),
            messageManager,
            refreshCallback,
            brushRotationService
            );

    Inventory menu = holder.getInventory();
    // Only clear content slots (9-44), not navigation bars
    for (int i = 9; i < 45; i++) {
      menu.setItem(i, null);
    }

    // The session is read once and reused for the formula expansion flag in drawBrushInfo.
    GuiSession session = sessionManager.getSession(player);
    BrushTab currentTab = drawTabNavigation(holder, player, state, session, refreshCallback);

    drawContentByTab(holder, state, player, ubc, session, currentTab, refreshCallback);
  }

  private void drawSettingsContent(
      OrionMenuHolder holder,
      BrushState state,
      Player player,
      UniversalBrushController ubc,
      Runnable refreshCallback) {

    // A fresh grid per draw is filled by each provider in registry order, then committed once
    // after all of them have added to it.
    DynamicGridBuilder grid = new DynamicGridBuilder(state);

    for (WidgetProvider provider : registryProvider.get().getWidgetProviders()) {
      provider.inject(holder, state, player, ubc, grid, refreshCallback);
    }

    grid.commit();
  }

  /**
   * Its parameters are unused, and it returns SETTINGS on every call.
   */
  private BrushTab drawTabNavigation(
      OrionMenuHolder holder,
      Player player,
      BrushState state,
      GuiSession session,
      Runnable refreshCallback) {
    // No tab bar - always show settings
    return BrushTab.SETTINGS;
  }

  private void drawContentByTab(
      OrionMenuHolder holder,
      BrushState state,
      Player player,
      UniversalBrushController ubc,
      GuiSession session,
      BrushTab currentTab,
      Runnable refreshCallback) {

    // Only the SETTINGS tab draws content; any other tab leaves the cleared content slots empty.
    if (BrushTab.SETTINGS.equals(currentTab)) {
      drawSettingsContent(holder, state, player, ubc, refreshCallback);
      drawBrushInfo(holder, state, player, session, refreshCallback);
    }
  }

  private void drawBrushInfo(
      OrionMenuHolder holder,
      BrushState state,
      Player player,
      GuiSession session,
      Runnable refreshCallback) {

    // Read at draw time, so the icon shows whichever expansion state the last toggle left in the
    // session.
    boolean isExpanded = session.isFormulaExpanded();

    WidgetInfoIcon.drawBrushDetails(
        holder,
        player,
        state,
        descriptionService,
        configStore.getCommon(),
        isExpanded,
        event -> {
          // Only a middle click flips the formula expansion in the session, but any click on the
          // icon runs the refresh and raises the navigation event again.
          if (event.getClick() == ClickType.MIDDLE) {
            session.setFormulaExpanded(!session.isFormulaExpanded());
          }
          refreshCallback.run();
        });
  }
}
