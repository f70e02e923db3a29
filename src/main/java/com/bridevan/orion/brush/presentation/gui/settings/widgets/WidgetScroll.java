/*
 * Draws the scroll settings: a master on/off button and one checkbox per action, driven by a set
 * of enabled ScrollAction values. The buttons show state but never change it, and every click goes
 * to a callback. The caller then updates its state and redraws.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import java.util.Set;

import org.bukkit.Material;

public class WidgetScroll {

    public interface ToggleCallback {
        void onToggle();
    }

    public interface ActionCallback {
        void onActionToggle(ScrollAction action);
    }

    // Мастер-тумблер
    public static void drawToggle(OrionMenuHolder holder, int slot, CommonGuiConfig config,
                                  boolean isEnabled, ToggleCallback callback) {
        // The status text is the configured on or off word, prefixed with green or red.
        String st = isEnabled ? "§a" + config.getText("values.on") : "§c" + config.getText("values.off");

        var heart = new GuiItemService.ItemBuilder(Material.HEART_OF_THE_SEA)
                // 1. Заголовок: шаблон из секции scroll.main-name
                .name(config.getColored("scroll.main-name", "§b§l", st))
                .lore("  " + config.getText("controls.toggle-lkm"));

        if (isEnabled) heart.glow();
        // Any click type toggles, because the kind of click is never inspected.
        holder.addButton(slot, new GuiMenuButton(heart.build(), e -> callback.onToggle()));
    }

    // Checkbox для конкретной функции
    public static void drawCheckbox(OrionMenuHolder holder, int slot, CommonGuiConfig config,
                                    String name, ScrollAction action, Set<ScrollAction> activeSet,
                                    ActionCallback callback) {
        // Membership in activeSet alone decides the look: a red dye that glows when the action is
        // enabled, and a white dye otherwise.
        boolean isActive = activeSet.contains(action);
        var icon = isActive ? Material.RED_DYE : Material.WHITE_DYE;
        String status = isActive ? "§a" + config.getText("values.on") : "§c" + config.getText("values.off");

        var builder = new GuiItemService.ItemBuilder(icon)
                // 2. Заголовок: шаблон из секции scroll.checkbox
                .name(config.getColored("scroll.checkbox", "§b", name, status))
                .lore("  " + config.getText("scroll.checkbox-lore"));

        if (isActive) builder.glow();
        // Passes the checkbox's own action, so one callback can serve every checkbox.
        holder.addButton(slot, new GuiMenuButton(builder.build(), e -> callback.onActionToggle(action)));
    }
}
