/*
 * Draws up to five quick-palette options into a menu row, one clickable dyed horse-armor icon
 * each, named after the option's preset and tinted with its preview color, each click handing that
 * option back to the caller's consumer.
 */
package com.bridevan.orion.recolor.presentation.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.mapping.visual.RgbColor;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewOption;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Component: Draws the quick-palette row (slots 2-6).
 * Responsibility: Render one leather-colored LEATHER_HORSE_ARMOR item per quick-palette preview option.
 */
public final class QuickPaletteWidget {

    /**
     * Fixes both position and capacity: option i lands in SLOTS[i], so at most five options are
     * drawn.
     */
    private static final int[] SLOTS = {2, 3, 4, 5, 6};

    private QuickPaletteWidget() {}

    public static void draw(OrionMenuHolder holder, List<QuickPalettePreviewOption> options,
            Consumer<QuickPalettePreviewOption> onClick) {

        // Stops at the shorter of slots and options; extra options are dropped, and with fewer
        // options the trailing slots get no button here.
        for (int i = 0; i < SLOTS.length && i < options.size(); i++) {
            int slot = SLOTS[i];
            QuickPalettePreviewOption option = options.get(i);
            RgbColor previewColor = option.previewColor();
            ItemStack icon = new GuiItemService.ItemBuilder(Material.LEATHER_HORSE_ARMOR)
                    .name(option.preset().displayName())
                    .leatherColor(previewColor.r(), previewColor.g(), previewColor.b())
                    .build();
            // The lambda captures this iteration's option, so each button reports its own option,
            // not the loop's last one.
            holder.addButton(slot, new GuiMenuButton(icon, event -> onClick.accept(option)));
        }
    }
}
