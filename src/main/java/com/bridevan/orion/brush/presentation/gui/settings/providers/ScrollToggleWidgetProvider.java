/*
 * Adds a scroll-mode toggle to the brush settings menu, but only for brush states that implement
 * ScrollActionable. The toggle shows the scroll flag held in the player's GuiSession. Clicking it
 * writes the opposite value back to the session and runs the refresh callback, so the menu is
 * redrawn with the new state.
 */
package com.bridevan.orion.brush.presentation.gui.settings.providers;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.presentation.gui.api.WidgetProvider;
import com.bridevan.orion.brush.presentation.gui.settings.UniversalBrushController;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetScroll;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.DynamicGridBuilder;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.google.inject.Inject;

import org.bukkit.entity.Player;

public class ScrollToggleWidgetProvider implements WidgetProvider {
    private final GuiStateManager sessionManager;
    private final ConfigurationGuiStore configStore;

    @Inject
    public ScrollToggleWidgetProvider(GuiStateManager sessionManager, ConfigurationGuiStore configStore) {
        this.sessionManager = sessionManager;
        this.configStore = configStore;
    }

    @Override
    public void inject(OrionMenuHolder holder, BrushState state, Player player, UniversalBrushController controller, DynamicGridBuilder grid, Runnable refreshCallback) {
        if (!(state instanceof ScrollActionable)) return;

        GuiSession session = sessionManager.getSession(player);
        // Read once at draw time. The click handler negates this captured value, so the toggle
        // stays in step only because each click triggers a redraw that reads the session again.
        boolean enabled = session.isScrollModeEnabled();
        
        WidgetScroll.drawToggle(holder, 37, configStore.getCommon(), enabled, () -> {
            session.setScrollModeEnabled(!enabled);
            refreshCallback.run();
        });
    }
}
