/*
 * Draws six rotation buttons, two each for pitch, roll and yaw, and turns clicks into a call that
 * carries an axis name and an angle in degrees. Middle or creative clicks send "RESET" with zero
 * instead. Left and right clicks send 15 degrees, or 45 with shift, and each button may flip the
 * sign so that the two buttons of a pair turn in opposite directions.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class WidgetRotationControl {

    public interface RotationCallback {
        /**
         * action is "PITCH", "ROLL", "YAW" or "RESET", and delta is in degrees, with 0 for a
         * reset.
         */
        void onRotate(String action, int delta);
    }

    public static void draw(OrionMenuHolder holder, CommonGuiConfig config, RotationCallback callback) {
        // Названия кнопок
        String tUp = "§cUp";
        String tDown = "§cDown";
        String tLeanLeft = "§cLean Left";
        String tLeanRight = "§cLean Right";
        String tTurnLeft = "§cTurn Left";
        String tTurnRight = "§cTurn Right";

        // The two buttons of a pair share an axis and differ only in invertDir, so the same click
        // gives opposite signs. A plain left click sends PITCH +15 from Up and PITCH -15 from
        // Down.
        drawBtn(holder, config, 11, tUp, "PITCH", true, callback);
        drawBtn(holder, config, 29, tDown, "PITCH", false, callback);

        drawBtn(holder, config, 19, tLeanLeft, "ROLL", true, callback);
        drawBtn(holder, config, 21, tLeanRight, "ROLL", false, callback);

        drawBtn(holder, config, 28, tTurnLeft, "YAW", false, callback);
        drawBtn(holder, config, 12, tTurnRight, "YAW", true, callback);
    }

    private static void drawBtn(OrionMenuHolder holder, CommonGuiConfig config, int slot, String name, String action, boolean invertDir, RotationCallback callback) {
        var builder = new GuiItemService.ItemBuilder(Material.PHANTOM_MEMBRANE)
                .name(name)
                .lore(
                        "  " + config.getText("controls.lkm-pkm", "15°", "15°"),
                        "  " + config.getText("controls.shift", "45°", "45°"),
                        "  " + config.getText("controls.skm", "Reset")
                );

        holder.addButton(slot, new GuiMenuButton(builder.build(), e -> {
            ClickType click = e.getClick();
            // The reset branch is checked first, so a middle click never reaches the angle logic.
            if (click == ClickType.MIDDLE || click.isCreativeAction()) {
                callback.onRotate("RESET", 0);
            } else if (click.isLeftClick() || click.isRightClick()) {
                int delta = calculateDelta(e);
                if (invertDir) delta = -delta;
                callback.onRotate(action, delta);
            }
        }));
    }

    /**
     * Right click is positive and left click is negative, 45 with shift and 15 without. Any other
     * click yields 0, though the caller only reaches this method for left or right clicks.
     */
    private static int calculateDelta(InventoryClickEvent event) {
        if (event.isRightClick()) {
            return event.isShiftClick() ? 45 : 15;
        }
        if (event.isLeftClick()) {
            return event.isShiftClick() ? -45 : -15;
        }
        return 0;
    }
}
