/*
 * Draws three stacked numeric controls, at slots 9, 18 and 27 for the X, Y and Z axes, either for
 * scale or for size, by delegating each one to WidgetControls.drawDoubleControl. Each control
 * reports a change as the axis name plus the difference between the chosen value and the value
 * shown when the button was drawn. Callers therefore add the delta to their own state rather than
 * overwrite it.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.brush.data.capabilities.AxisScalable;
import com.bridevan.orion.brush.data.capabilities.AxisSizeable;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.widgets.WidgetControls;

import org.bukkit.Material;

public class WidgetAxisControl {

    /**
     * Receives "X", "Y" or "Z" and a relative change, not the new absolute scale.
     */
    public interface ScaleCallback {
        void onScale(String axis, double delta);
    }

    public interface SizeCallback {
        void onSize(String axis, double delta);
    }

    /**
     * Reads the three scales from the state once, at draw time, and the buttons never read it
     * again.
     */
    public static void drawScaleAxisWidget(OrionMenuHolder holder, AxisScalable state, CommonGuiConfig config, ScaleCallback callback) {
        drawScale(holder, config, state.getScaleX(), state.getScaleY(), state.getScaleZ(), callback);
    }

    public static void drawScale(OrionMenuHolder holder, CommonGuiConfig config,
                                 double sX, double sY, double sZ,
                                 ScaleCallback callback) {
        drawScaleBtn(holder, config, 9, "X", sX, callback);
        drawScaleBtn(holder, config, 18, "Y", sY, callback);
        drawScaleBtn(holder, config, 27, "Z", sZ, callback);
    }

    /**
     * For example, with currentVal 2.0, a control that produces 2.5 calls onScale(axis, 0.5). The
     * delta is measured from the value captured at draw time, not from whatever the state holds
     * when the click arrives.
     */
    private static void drawScaleBtn(OrionMenuHolder holder, CommonGuiConfig config, int slot, String axis, double currentVal, ScaleCallback callback) {
        // Колбэк получает разницу между новым и текущим значением
        WidgetControls.drawDoubleControl(
                holder, slot, Material.STRING, currentVal,
                0.1, 100.0,
                1.0, 0.1, 0.5,
                config,
                valStr -> config.getName("scale-axis.name", axis, valStr),
                newVal -> callback.onScale(axis, newVal - currentVal)
        );
    }

    public static void drawSizeAxisWidget(OrionMenuHolder holder, AxisSizeable state, CommonGuiConfig config, SizeCallback callback) {
        drawSizeBtn(holder, config, 9, "X", state.getSizeX(), callback);
        drawSizeBtn(holder, config, 18, "Y", state.getSizeY(), callback);
        drawSizeBtn(holder, config, 27, "Z", state.getSizeZ(), callback);
    }

    /**
     * Works like the scale button but passes different numeric arguments, and it builds its title
     * inline instead of taking it from the config.
     */
    private static void drawSizeBtn(OrionMenuHolder holder, CommonGuiConfig config, int slot, String axis, double currentVal, SizeCallback callback) {

        WidgetControls.drawDoubleControl(
                holder, slot, Material.STRING, currentVal,
                1.0, 100.0,
                1.0, 1.0, 5.0,
                config,
                valStr -> "§bSize " + axis + " §8>> " + valStr,
                newVal -> callback.onSize(axis, newVal - currentVal)
        );
    }
}
