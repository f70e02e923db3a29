/*
 * Renders a single glowing information icon at slot 20 of a menu. InfoBuilder collects a name, an
 * icon item and lore lines, and its draw() builds the item and registers a button that forwards
 * clicks to an optional handler. drawBrushDetails is the main user. It picks an icon and a title
 * from a BrushState, then fills the lore with parameter lines from BrushDescriptionService, an
 * optional source mask and a configured footer note, in that order, and draws.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.brush.fawe.data.ArceonConstructBrushState;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.presentation.gui.selector.BrushDescriptionService;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class WidgetInfoIcon {

    private static final String PADDING = "  ";

    /**
     * Создает билдер для иконки с информацией.
     * @param holder Меню-держатель.
     * @param iconItem Полноценный ItemStack (например, головы или кастомная модель), используемый как иконка.
     * @param name Название предмета.
     * @param action Действие при клике на иконку.
     */
    public static InfoBuilder builder(OrionMenuHolder holder, ItemStack iconItem, String name, Runnable action) {
        // The Runnable overloads wrap the action in a consumer that ignores the click event, so
        // all four overloads end in the same InfoBuilder constructor.
        return new InfoBuilder(holder, iconItem, name, e -> action.run());
    }

    /**
     * Создает билдер для иконки с простым Material.
     */
    public static InfoBuilder builder(OrionMenuHolder holder, Material material, String name, Runnable action) {
        return new InfoBuilder(holder, new ItemStack(material), name, e -> action.run());
    }

    public static InfoBuilder builder(OrionMenuHolder holder, ItemStack iconItem, String name, Consumer<InventoryClickEvent> action) {
        return new InfoBuilder(holder, iconItem, name, action);
    }

    public static InfoBuilder builder(OrionMenuHolder holder, Material material, String name, Consumer<InventoryClickEvent> action) {
        return new InfoBuilder(holder, new ItemStack(material), name, action);
    }

    /**
     * Специализированный метод для отрисовки деталей кисти.
     * Автоматически подтягивает параметры через BrushDescriptionService
     * и добавляет текст подсказки из конфига.
     */
    public static void drawBrushDetails(OrionMenuHolder holder, Player player,
                                        BrushState state,
                                        BrushDescriptionService descriptionService,
                                        CommonGuiConfig config,
                                        boolean isExpanded,
                                        Consumer<InventoryClickEvent> action) {

        Material iconMat = determineIconMaterial(state);
        String title = determineBrushTitle(state);

        InfoBuilder builder = builder(holder, iconMat, title, action);

        // 1. Получаем "чистые" параметры
        List<String> params = descriptionService.getParameters(state, player, isExpanded);
        // addRawLine drops null or empty parameter lines, so the service may return them without
        // leaving gaps in the lore.
        for (String line : params) {
            builder.addRawLine(line);
        }

        // 2. Добавляем специфичные поля
        appendSourceMask(builder, state);

        // 3. Формируем подсказку
        appendFooterNote(builder, state, config);

        builder.draw();
    }

    private static Material determineIconMaterial(BrushState state) {
        // Falls back to the brush item when the state has no tool or its tool is air, because air
        // cannot be shown as an icon.
        return (state.getTool() != null && state.getTool() != Material.AIR)
                ? state.getTool() : Material.BRUSH;
    }

    private static String determineBrushTitle(BrushState state) {
        // Starts from the brush type's enum name in lower case, which construct states may replace
        // with their own brush name. For example, a type named SPHERE with no override gives
        // "sphere" and then "§aSphere Brush".
        String typeId = state.getBrushType().name().toLowerCase(Locale.ROOT);
        if (state instanceof FaweConstructBrushState fawe && isValidName(fawe.getFaweBrushName())) {
            typeId = fawe.getFaweBrushName();
        } else if (state instanceof ArceonConstructBrushState arceon && isValidName(arceon.getArceonBrushName())) {
            typeId = arceon.getArceonBrushName();
        }
        return "§a" + capitalize(typeId) + " Brush";
    }

    private static boolean isValidName(String name) {
        // Treats the placeholder "unknown" like null, so such a construct state keeps the
        // enum-based title.
        return name != null && !name.equals("unknown");
    }

    private static void appendSourceMask(InfoBuilder builder, BrushState state) {
        if (state instanceof SourceMaskable sourceMaskable) {
            String srcMask = sourceMaskable.getSourceMask();
            // The source mask line is added only when the state supports a mask and holds a
            // non-null one, and it lands after the parameter lines.
            if (srcMask != null) builder.addProperty("Source Mask", srcMask);

        }
    }

    private static void appendFooterNote(InfoBuilder builder, BrushState state, CommonGuiConfig config) {
        // Используем config.getText("info.refresh")
        builder.addActionNote(config.getText("info.refresh"));
    }

    private static String capitalize(String str) {
        // Null and empty strings are returned unchanged. Otherwise only the first character is
        // upper-cased and the rest is kept, so "sphere" becomes "Sphere".
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Accumulates lore lines in the order they are added. The holder, icon, name and action are
     * fixed at construction, and only the lore grows.
     */
    public static class InfoBuilder {
        private final OrionMenuHolder holder;
        private final ItemStack iconItem;
        private final String name;
        private final Consumer<InventoryClickEvent> action;
        private final List<String> lore = new ArrayList<>();

        public InfoBuilder(OrionMenuHolder holder, ItemStack iconItem, String name, Consumer<InventoryClickEvent> action) {
            this.holder = holder;
            this.iconItem = iconItem;
            this.name = name;
            this.action = action;
        }

        public InfoBuilder addRawLine(String text) {
            if (text != null && !text.isEmpty()) {
                lore.add(text);
            }
            return this;
        }

        public InfoBuilder addProperty(String key, Object value) {
            // Every property line gets the same padding and colors, a gray key and a white value,
            // with the value turned into text by string concatenation.
            lore.add(PADDING + "§7" + key + ": §f" + value);
            return this;
        }

        public InfoBuilder addSeparator() {
            // Unlike addRawLine, this adds an empty string on purpose, to leave a blank lore line.
            lore.add("");
            return this;
        }

        public InfoBuilder addActionNote(String note) {
            // Добавляем с отступом через PADDING, если строка не пустая
            if (note != null && !note.isEmpty()) {
                lore.add(PADDING + note);
            }
            return this;
        }

        /**
         * The icon always glows. The action may be null, in which case clicks are ignored.
         */
        public void draw() {
            var builder = new GuiItemService.ItemBuilder(iconItem)
                    .name(name)
                    .lore(lore)
                    .glow();

            // Слот 20 - позиция инфо-иконки
            holder.addButton(20, new GuiMenuButton(builder.build(), event -> {
                if (action != null) {
                    action.accept(event);
                }
            }));
        }
    }
}
