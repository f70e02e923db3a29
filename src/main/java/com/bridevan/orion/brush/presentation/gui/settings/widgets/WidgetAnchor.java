/*
 * Draws one anchor button at slot 43 whose icon, glow and lore reflect whether anchoring is active
 * and the current offset, and turns clicks into calls on an AnchorCallback. A middle click asks to
 * switch mode, while left and right clicks report an offset delta. The widget keeps no state, so
 * the caller applies each change and redraws.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;

public class WidgetAnchor {

    /**
     * Receives the button's clicks. The implementation owns the offset and the mode; this class
     * only reports what was clicked.
     */
    public interface AnchorCallback {
        void onOffsetChange(int delta);
        void onModeSwitch();
    }

    public static void draw(OrionMenuHolder holder, CommonGuiConfig config,
                            String modeDisplayName, boolean isActive, int currentOffset,
                            AnchorCallback callback) {
        draw(holder, 43, config, modeDisplayName, isActive, currentOffset, callback);
    }

    private static void draw(OrionMenuHolder holder, int slot, CommonGuiConfig config,
                            String modeDisplayName, boolean isActive, int currentOffset,
                            AnchorCallback callback) {

        Material icon = isActive ? Material.GOLD_INGOT : Material.IRON_INGOT;
        // Positive values get an explicit plus sign, and zero and negatives print as they are, so
        // 3 gives "+3", 0 gives "0" and -2 gives "-2".
        String offsetStr = (currentOffset > 0 ? "+" : "") + currentOffset;

        var builder = new GuiItemService.ItemBuilder(icon)
                .name(config.anchor().getName(modeDisplayName))
                .lore(
                        "  " + config.controls().getToggleSkm(),
                        "  " + config.anchor().getLoreOffset(offsetStr),
                        "  " + config.controls().getLkmPkm("+1", "-1")
                );

        if (isActive) builder.glow();

        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            ClickType click = event.getClick();

            // Clicks that are neither middle, left nor right, such as number-key presses, fall
            // through and do nothing.
            if (click == ClickType.MIDDLE) {
                callback.onModeSwitch();
            } else if (click.isLeftClick() || click.isRightClick()) {
                int delta = 0;
                // Right click lowers and left click raises, and shift multiplies the step by five,
                // so shift-right gives -5 and a plain left click gives +1.
                if (event.isShiftClick()) {
                    delta = event.isRightClick() ? -5 : 5;
                } else {
                    delta = event.isRightClick() ? -1 : 1;
                }
                callback.onOffsetChange(delta);
            }
        }));
    }
}
