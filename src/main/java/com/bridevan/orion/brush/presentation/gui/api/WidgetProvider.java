/*
 * Contract for a component that adds widgets to a brush settings menu, given the holder, brush
 * state, player, controller, grid builder, and a callback to run for going back.
 */
package com.bridevan.orion.brush.presentation.gui.api;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.presentation.gui.settings.UniversalBrushController;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.DynamicGridBuilder;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;

import org.bukkit.entity.Player;

public interface WidgetProvider {
    void inject(OrionMenuHolder holder, BrushState state, Player player,
                UniversalBrushController controller, DynamicGridBuilder gridBuilder, Runnable onBack);
}
