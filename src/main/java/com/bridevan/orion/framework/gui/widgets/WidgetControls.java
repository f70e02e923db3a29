/*
 * Builds the numeric, text and toggle buttons used in settings menus. Each draw method passes the
 * coloured current value through the caller's NameGenerator to make the item name, and adds
 * control hints from CommonGuiConfig as lore. It makes the item glow when the value differs from
 * its default, is set, or is on, and registers a click handler on the holder. Handlers never touch
 * the menu themselves: they either compute a clamped new value or forward the raw event, and hand
 * the result to the callback. The drawn item keeps showing the old value until the control is
 * drawn again.
 */
package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class WidgetControls {

    @FunctionalInterface
    public interface ActionCallback {
        void onAction(InventoryClickEvent event);
    }

    @FunctionalInterface
    public interface ToggleCallback {
        void onToggle();
    }

    @FunctionalInterface
    public interface IntCallback {
        void onChange(int newValue);
    }

    @FunctionalInterface
    public interface DoubleCallback {
        void onChange(double newValue);
    }

    @FunctionalInterface
    public interface NameGenerator {
        String generate(String baseValue);
    }

    /**
     * Locale.ROOT symbols keep the decimal separator a dot whatever the server locale is, and
     * "0.##" drops trailing zeros, so a step of 0.5 prints as "0.5" and 5.0 prints as "5".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.##",
            new DecimalFormatSymbols(Locale.ROOT));

    /**
     * Uses steps of 1.0 and 5.0 and leaves out the zone-limit lore line.
     */
    public static void drawDoubleControl(OrionMenuHolder holder, int slot, Material material, double value,
            double min, double max,
            double def,
            CommonGuiConfig config, NameGenerator nameGen, DoubleCallback callback) {
        drawDoubleControl(holder, slot, material, value, min, max, def, 1.0, 5.0, false, config, nameGen, callback);
    }

    public static void drawDoubleControl(OrionMenuHolder holder, int slot, Material material, double value,
            double min, double max,
            double def, double smallStep, double bigStep,
            CommonGuiConfig config, NameGenerator nameGen, DoubleCallback callback) {
        // Always passes showZoneLimit as false, so only the step sizes differ from the shorter
        // overload.
        drawDoubleControl(holder, slot, material, value, min, max, def, smallStep, bigStep, false, config, nameGen,
                callback);
    }

    public static void drawIntControl(OrionMenuHolder holder, int slot, Material material, int value, int min, int max,
            int def,
            int smallStep, int bigStep, CommonGuiConfig config, NameGenerator nameGen, IntCallback callback) {
        // The "§a" colour code is added before the generator runs, so generators receive text that
        // is already coloured.
        String name = nameGen.generate("§a" + value);
        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(material)
                .name(name)
                .lore("  " + config.getText("controls.lkm-pkm", "+" + smallStep, "-" + smallStep),
                        "  " + config.getText("controls.shift", "+" + bigStep, "-" + bigStep),
                        "  " + config.getText("controls.skm", config.getText("actions.reset")));

        if (value != def) {
            builder.glow();
        }

        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            ClickType click = event.getClick();
            // A middle click sends def straight to the callback, without the min/max clamp.
            if (click == ClickType.MIDDLE) {
                callback.onChange(def);
            } else if (click.isLeftClick() || click.isRightClick()) {
                int step;
                if (event.isShiftClick()) {
                    step = event.isRightClick() ? -bigStep : bigStep;
                } else {
                    step = event.isRightClick() ? -smallStep : smallStep;
                }
                // The step is added to the value captured when the button was drawn, so repeated
                // clicks without a redraw all report the same result. Example: with value 10, min
                // 0, max 12, smallStep 1 and bigStep 5, a shift-left click gives 15, which is
                // clamped to 12, and a plain right click gives 9.
                int newValue = value + step;
                newValue = Math.max(min, Math.min(newValue, max));
                callback.onChange(newValue);
            }
        }));
    }

    public static void drawTextControl(OrionMenuHolder holder, int slot, Material material, String value,
            String defaultValue,
            CommonGuiConfig config, NameGenerator nameGen, ActionCallback callback) {
        // A null value, an empty value, or a value equal to the default all count as unset, so
        // none of them makes the item glow.
        boolean isSet = value != null && !value.isEmpty() && !value.equals(defaultValue);
        // When unset, the default is shown in red, or the "values.none" text if there is no
        // default; for example, value "" with default "stone" shows "§cstone".
        String valueText = isSet ? "§a" + value : "§c" + (defaultValue == null ? config.getText("values.none") : defaultValue);
        String name = nameGen.generate(valueText);

        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(material)
                .name(name)
                .lore("  " + config.getText("controls.set-item"),
                        "  " + config.getText("controls.edit-skm"),
                        "  " + config.getText("controls.reset-pkm"));

        if (isSet) {
            builder.glow();
        }

        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            ClickType click = event.getClick();
            // Left, right and middle clicks all forward the raw event, so the callback must read
            // the click type itself to choose between set, edit and reset, as the lore lines
            // describe.
            if (click.isLeftClick() || click.isRightClick() || click == ClickType.MIDDLE) {
                callback.onAction(event);
            }
        }));
    }

    public static void drawToggle(OrionMenuHolder holder, int slot, Material material, CommonGuiConfig config,
            boolean enabled, NameGenerator nameGen, ToggleCallback callback) {
        String prefix = enabled ? "§a" + config.getText("values.on") : "§c" + config.getText("values.off");
        String name = nameGen.generate(prefix);

        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(material)
                .name(name)
                .lore("  " + config.getText("controls.toggle-lkm"));

        if (enabled) {
            builder.glow();
        }

        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            ClickType click = event.getClick();
            // Any of the three click kinds flips the toggle; the callback gets no event and no new
            // state.
            if (click.isLeftClick() || click.isRightClick() || click == ClickType.MIDDLE) {
                callback.onToggle();
            }
        }));
    }

    private static void drawDoubleControl(OrionMenuHolder holder, int slot, Material material, double value, double min,
            double max,
            double def, double smallStep, double bigStep, boolean showZoneLimit, CommonGuiConfig config,
            NameGenerator nameGen,
            DoubleCallback callback) {
        // Display precision follows the small step: with a step below 1.0 the value 3.14 shows as
        // "3.1", and with a step of 1.0 or more it shows as "3".
        String valueText = "§a" + String.format(Locale.ROOT, smallStep < 1.0 ? "%.1f" : "%.0f", value);
        String name = nameGen.generate(valueText);

        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(material)
                .name(name)
                .lore("  " + config.getText("controls.lkm-pkm", "+" + DF.format(smallStep), "-" + DF.format(smallStep)),
                        "  " + config.getText("controls.shift", "+" + DF.format(bigStep), "-" + DF.format(bigStep)),
                        "  " + config.getText("controls.skm", config.getText("actions.reset")));

        // The radius-limit line is added after the control hints, behind a blank spacer line, and
        // only when max is below 10000.
        if (showZoneLimit && max < 10000.0) {
            builder.lore(" ", "  " + config.getText("pro.radius-limit", String.valueOf(max)));
        }

        // The 0.001 tolerance keeps tiny floating-point differences, such as 0.1 + 0.2 compared
        // with 0.3, from marking a value as changed.
        if (Math.abs(value - def) > 0.001) {
            builder.glow();
        }

        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            ClickType click = event.getClick();
            if (click == ClickType.MIDDLE) {
                callback.onChange(def);
            } else if (click.isLeftClick() || click.isRightClick()) {
                double step;
                if (event.isShiftClick()) {
                    step = event.isRightClick() ? -bigStep : bigStep;
                } else {
                    step = event.isRightClick() ? -smallStep : smallStep;
                }
                // Example: with value 2.0, min 0 and bigStep 5, a shift-right click gives -3.0,
                // which is clamped up to 0.0.
                double newValue = value + step;
                newValue = Math.max(min, Math.min(newValue, max));
                callback.onChange(newValue);
            }
        }));
    }
}
