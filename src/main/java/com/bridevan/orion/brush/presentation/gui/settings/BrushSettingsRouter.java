/*
 * Opens the 54-slot brush settings inventory for a player, either when a navigation event targets
 * the SETTINGS menu or through a direct call. The brush state to show is resolved in order: the
 * state passed in, then the state the state manager finds for the held item's material, then a
 * fallback to the brush selector. Once a state is known, the active tool is synced and a
 * holder-backed inventory is created. Border glass and the navigation bar are drawn, the contents
 * are delegated to the universal renderer, and the menu is shown. Macro selector requests are sent
 * back out as navigation events instead of being opened here.
 */
package com.bridevan.orion.brush.presentation.gui.settings;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.services.BrushSyncService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.gui.GuiWindowManager;
import com.bridevan.orion.framework.gui.NavBarRenderer;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.data.enums.MenuType;
import com.bridevan.orion.framework.gui.events.OrionGuiNavigationEvent;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class BrushSettingsRouter implements Listener {

    private final BrushStateManager stateManager;
    private final BrushSyncService brushSyncService;
    private final GuiWindowManager guiWindowManager;
    private final UniversalBrushRenderer universalRenderer;
    private final NavBarRenderer navigationService;
    private final GuiStateManager sessionManager;

    @Inject
    public BrushSettingsRouter(JavaPlugin plugin, BrushStateManager stateManager,
                               BrushSyncService brushSyncService, GuiWindowManager guiWindowManager,
                               UniversalBrushRenderer universalRenderer, NavBarRenderer navigationService,
                               GuiStateManager sessionManager) {
        this.stateManager = stateManager;
        this.brushSyncService = brushSyncService;
        this.guiWindowManager = guiWindowManager;
        this.universalRenderer = universalRenderer;
        this.navigationService = navigationService;
        this.sessionManager = sessionManager;

        // The listener is registered during construction, so each constructed instance handles
        // navigation events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onNavigationRequest(OrionGuiNavigationEvent event) {
        // Events that target any other menu are ignored here and left to other listeners.
        if (event.getTargetMenu() == MenuType.SETTINGS) {
            // A context of any other type, including null, falls back to resolving the brush from
            // the held item.
            if (event.getContext() instanceof BrushState state) {
                open(event.getPlayer(), state);
            } else {
                open(event.getPlayer());
            }
        }
    }

    public void open(Player player) {
        this.open(player, null);
    }

    public void open(Player player, BrushState targetState) {
        BrushState activeState = targetState;
        if (activeState == null) {
            ItemStack heldItem = player.getInventory().getItemInMainHand();
            // An empty hand or air skips the lookup and leaves activeState null, which sends the
            // player to the selector.
            if (heldItem != null && heldItem.getType() != Material.AIR) {
                activeState = stateManager.resolveActiveState(player, heldItem.getType());
            }
        }

        // Fallback: No brush assigned, route user to the Brush Selector Menu
        if (activeState == null) {
            guiWindowManager.openBrushSelector(player);
            return;
        }

        // Syncing happens only once a brush state is known, and before any menu is built.
        brushSyncService.syncActiveTool(player);

        GuiSession session = sessionManager.getSession(player);
        String title = resolveMenuTitle(activeState, session);

        OrionMenuHolder holder = new OrionMenuHolder();

        Inventory menu = Bukkit.createInventory(holder, 54, title);

        // The holder is linked back to the inventory it backs, so the renderer and nav bar can
        // place buttons through it.
        holder.setInventory(menu);

        drawBorders(menu, player);

        // The renderer runs after the borders, so any item it places in the top or bottom row
        // replaces the glass there.
        universalRenderer.draw(holder, activeState, player);

        player.openInventory(menu);
    }

    private void drawBorders(Inventory menu, Player player) {
        ItemStack grayGlass = new GuiItemService.ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();

        // Fills the whole top row, slots 0 to 8.
        for (int i = 0; i < 9; i++) {
            menu.setItem(i, grayGlass);
        }

        for (int i = 45; i < 54; i++) {
            // Leave slots 48, 49, 50 and 52 free
            if (i != 48 && i != 49 && i != 50 && i != 52) {
                menu.setItem(i, grayGlass);
            }
        }

        // The nav bar is drawn last, after the glass, into the bottom-row slots left open.
        navigationService.draw(menu, player, MenuType.SETTINGS);
    }

    private String resolveMenuTitle(BrushState state, GuiSession session) {
        session.getActiveBrushTab();
        String brushName = state.getGuiIdentifier();
        // The title is the brush's GUI identifier behind the colour codes §9 and §a.
        return "§9Brush §a" + brushName;
    }

    private String formatBrushName(OrionBrushType type) {
        // A null type and GENERIC both map to the generic label "Settings".
        if (type == null || type == OrionBrushType.GENERIC) {
            return "Settings";
        }
        if (type == OrionBrushType.CP) {
            return "CopyPaste";
        }
        if (type == OrionBrushType.FAWE) {
            return "FAWE";
        }

        String name = type.name();
        // Other constants are title-cased, so a name such as ABC becomes Abc.
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    // Requests the macro selector through a navigation event
    public void openMacroSelector(Player player, BrushState state) {
        OrionGuiNavigationEvent event = new OrionGuiNavigationEvent(
                player,
                MenuType.BRUSH_MACRO_SELECTOR,
                state
        );

        // The event is dispatched to registered listeners, and this class's own handler ignores it
        // because the target is not SETTINGS.
        Bukkit.getPluginManager().callEvent(event);
    }
}
