/*
 * Contract for one tab of the brush menu: it names its BrushTab and slot, builds a title from GUI
 * configuration and brush state, decides visibility per state, and draws into the holder with a
 * redraw callback.
 */
package com.bridevan.orion.brush.presentation.gui.api;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.bridevan.orion.framework.gui.data.enums.BrushTab;

import org.bukkit.entity.Player;

public interface TabProvider {

    BrushTab getTab();

    int getSlot();

    String getTitle(ConfigurationGuiStore configurationGuiStore, BrushState state);

    boolean isVisible(BrushState state);

    void draw(OrionMenuHolder holder, BrushState state, Player player, Runnable refreshFunction);
}
