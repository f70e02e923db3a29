/*
 * Fills a brush settings menu with the standard widgets, picking each one by which capability
 * interfaces the brush state implements. inject first draws fixed-slot controls for axis,
 * rotation, anchor and scroll checkboxes, and then builds the slot grid through a chain of
 * DynamicGridBuilder.tryInject calls. Each call pairs a slot number with a capability type. Most
 * widget callbacks go to the UniversalBrushController. Scroll checkboxes instead change the
 * state's active scroll action collection directly and then run the refresh callback. Several
 * slots are requested by more than one capability, and the grid builder decides which widget is
 * placed there.
 */
package com.bridevan.orion.brush.presentation.gui.settings.providers;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Anchorable;
import com.bridevan.orion.brush.data.capabilities.AngleModeable;
import com.bridevan.orion.brush.data.capabilities.AxisScalable;
import com.bridevan.orion.brush.data.capabilities.AxisSizeable;
import com.bridevan.orion.brush.data.capabilities.Bufferable;
import com.bridevan.orion.brush.data.capabilities.FloodFillable;
import com.bridevan.orion.brush.data.capabilities.Gravityable;
import com.bridevan.orion.brush.data.capabilities.Hollowable;
import com.bridevan.orion.brush.data.capabilities.IgnoreListable;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Rotatable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.capabilities.Scalable;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.data.capabilities.Seedable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.Smearable;
import com.bridevan.orion.brush.data.capabilities.Smoothable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.brush.presentation.gui.api.WidgetProvider;
import com.bridevan.orion.brush.presentation.gui.settings.UniversalBrushController;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetAnchor;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetAxisControl;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetRotationControl;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetScroll;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.DynamicGridBuilder;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.WidgetMaterial;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.WidgetModifiers;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.WidgetSelection;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.grid.WidgetTransform;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.google.inject.Inject;
import com.sk89q.worldedit.WorldEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class StandardBrushWidgetProvider implements WidgetProvider {

    private final ConfigurationGuiStore configStore;

    @Inject
    public StandardBrushWidgetProvider(ConfigurationGuiStore configStore) {
        this.configStore = configStore;
    }

    @Override
    public void inject(OrionMenuHolder holder, BrushState state, Player player, UniversalBrushController ubc, DynamicGridBuilder grid, Runnable refreshCallback) {
        
        // These helpers draw straight into the holder rather than through the grid, and each one
        // draws nothing when the state lacks the capability it handles.
        drawAxisWidgets(holder, state, ubc);
        drawRotationWidget(holder, state, player, ubc);
        drawAnchorWidget(holder, state, ubc);
        drawScrollCheckboxes(holder, state, refreshCallback);

        injectStandardGrid(holder, state, ubc, grid, refreshCallback);
    }

    private void injectStandardGrid(OrionMenuHolder holder, BrushState state, UniversalBrushController ubc, DynamicGridBuilder grid, Runnable refreshCallback) {
        // Read from the WorldEdit configuration each time the grid is built and passed to the size
        // widget, so the widget follows the current configured brush radius limit.
        double maxRadius = WorldEdit.getInstance().getConfiguration().maxBrushRadius;

        // Each tryInject lambda receives the slot and the state typed as the requested capability.
        // Pairs that share a slot, such as Sizeable and Scalable at 15 or Maskable and
        // SourceMaskable at 23, depend on the grid builder to choose which is drawn.
        grid.tryInject(14, Patternable.class, (slot, st) -> WidgetMaterial.drawPatternWidget(holder, slot, st, configStore.getCommon(), ubc::onPatternAction))
            .tryInject(15, Sizeable.class, (slot, st) -> WidgetTransform.drawSizeWidget(holder, slot, st, maxRadius, configStore.getCommon(), ubc::onSizeChange))
            .tryInject(15, Scalable.class, (slot, st) -> WidgetTransform.drawGlobalScaleWidget(holder, slot, st, configStore.getCommon(), ubc::onGlobalScaleChange))
            .tryInject(16, RotationModeable.class, (slot, st) -> WidgetTransform.drawRotationModeWidget(holder, slot, st, configStore.getCommon(), ubc::onRotationModeAction))
            .tryInject(16, AngleModeable.class, (slot, st) -> WidgetTransform.drawAngleToggleWidget(holder, slot, st, configStore.getCommon(), ubc::onAngleToggle))
            
            // --- Material & Modifiers ---
            .tryInject(23, Maskable.class, (slot, st) -> WidgetMaterial.drawMaskWidget(holder, slot, st, configStore.getCommon(), ubc::onMaskAction))
            // --- Source Mask Widget ---
            .tryInject(23, SourceMaskable.class, (slot, st) -> WidgetMaterial.drawSourceMaskWidget(holder, slot, st, configStore.getCommon(), ubc::onSourceMaskAction))
            .tryInject(24, Hollowable.class, (slot, st) -> WidgetModifiers.drawHollowWidget(holder, slot, st, configStore.getCommon(), ubc::onHollowToggle))
            .tryInject(25, Gravityable.class, (slot, st) -> WidgetModifiers.drawGravityWidget(holder, slot, st, configStore.getCommon(), ubc::onGravityToggle))
            .tryInject(24, Smoothable.class, (slot, st) -> WidgetModifiers.drawSmoothWidget(holder, slot, st, configStore.getCommon(), ubc::onSmoothChange))
            .tryInject(25, Smearable.class, (slot, st) -> WidgetModifiers.drawSmearWidget(holder, slot, st, configStore.getCommon(), ubc::onSmearChange))
            
            .tryInject(32, Rangeable.class, (slot, st) -> WidgetTransform.drawRangeWidget(holder, slot, st, configStore.getCommon(), ubc::onRangeChange))
            .tryInject(33, Seedable.class, (slot, st) -> WidgetModifiers.drawSeedWidget(holder, slot, st, configStore.getCommon(), ubc::onSeedToggle))
            
            .tryInject(33, IgnoreListable.class, (slot, st) -> {
                // The list counts as set unless it is null, empty, or holds only AIR. For example,
                // [AIR] gives false, [STONE] gives true and [AIR, STONE] gives true.
                boolean hasIgnore = st.getIgnoreMaterials() != null && (!st.getIgnoreMaterials().isEmpty()) && (st.getIgnoreMaterials().size() != 1 || !st.getIgnoreMaterials().contains(Material.AIR));
                // The widget shows as active when the list is set or when whitelist mode is on, so
                // an empty whitelist still appears active.
                WidgetSelection.drawIgnoreListWidget(holder, slot, st, configStore.getCommon(), hasIgnore || st.isIgnoreWhitelist(), 
                    buildIgnoreLore(st, hasIgnore),
                    ubc::onIgnoreAddMaterial, ubc::onIgnoreClear, ubc::onIgnoreOpenEditor);
            })
            .tryInject(34, FloodFillable.class, (slot, st) -> WidgetSelection.drawFloodFillWidget(holder, slot, st, configStore.getCommon(), () -> refreshCallback.run()));
    }

    private void drawAxisWidgets(OrionMenuHolder holder, BrushState state, UniversalBrushController ubc) {
        // Both checks are independent, so a state implementing both AxisScalable and AxisSizeable
        // gets both axis widgets.
        if (state instanceof AxisScalable) {
            WidgetAxisControl.drawScaleAxisWidget(holder, (AxisScalable) state, configStore.getCommon(), ubc::onAxisScaleChange);
        }
        if (state instanceof AxisSizeable) {
            WidgetAxisControl.drawSizeAxisWidget(holder, (AxisSizeable) state, configStore.getCommon(), ubc::onAxisSizeChange);
        }
    }

    private void drawRotationWidget(OrionMenuHolder holder, BrushState state, Player player, UniversalBrushController ubc) {
        if (state instanceof Rotatable r) {
            // The control receives only the common config and the controller callback, and no
            // values are read from the state here.
            WidgetRotationControl.draw(holder, configStore.getCommon(), 
                ubc::onAxisRotationChange);
        }
    }

    private void drawAnchorWidget(OrionMenuHolder holder, BrushState state, UniversalBrushController ubc) {
        if (state instanceof Anchorable anchorable) {
            String rawMode = anchorable.getAnchorMode();
            // A null anchor mode is treated the same as "none".
            if (rawMode == null) {
                rawMode = "none";
            }
            // "none" in any case is shown as "default", and every other mode is shown in
            // lowercase. For example, "CENTER" shows as "center" and is active, while null shows
            // "default" and is inactive.
            String modeDisplayName = rawMode.equalsIgnoreCase("none") ? "default" : rawMode.toLowerCase(Locale.ROOT);
            boolean isActive = !"none".equalsIgnoreCase(rawMode);
            
            // The adapter forwards offset deltas and mode switches to the controller, which owns
            // the anchor changes.
            WidgetAnchor.draw(holder, configStore.getCommon(), modeDisplayName, isActive, anchorable.getAnchorOffset(), new WidgetAnchor.AnchorCallback() {
                @Override public void onOffsetChange(int delta) { ubc.onAnchorOffsetChange(delta); }
                @Override public void onModeSwitch() { ubc.onAnchorModeSwitch(); }
            });
        }
    }

    private void drawScrollCheckboxes(OrionMenuHolder holder, BrushState state, Runnable refreshCallback) {
        if (!(state instanceof ScrollActionable))
            return;
        ScrollActionable scrollState = (ScrollActionable) state;
        // Slot 38 holds a single checkbox, with Sizeable taking precedence over Scalable. Slot 39
        // likewise prefers AxisScalable over AxisSizeable, and both of those use the scale-axis
        // label.
        if (state instanceof Sizeable) {
            WidgetScroll.drawCheckbox(holder, 38, configStore.getCommon(), configStore.getCommon().scroll().getRadius(), ScrollAction.SIZE,
                    scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        } else if (state instanceof Scalable) {
            WidgetScroll.drawCheckbox(holder, 38, configStore.getCommon(), configStore.getCommon().scroll().getScale(), ScrollAction.SCALE,
                    scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        }
        if (state instanceof AxisScalable) {
            WidgetScroll.drawCheckbox(holder, 39, configStore.getCommon(), configStore.getCommon().scroll().getScaleAxis(), ScrollAction.SCALE_AXIS,
                    scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        } else if (state instanceof AxisSizeable) {
            WidgetScroll.drawCheckbox(holder, 39, configStore.getCommon(), configStore.getCommon().scroll().getScaleAxis(), ScrollAction.SIZE_AXIS,
                    scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        }
        // Rotation and buffer checkboxes sit in their own slots, 40 and 41, and are added whenever
        // the state supports them.
        if (state instanceof Rotatable) {
            WidgetScroll.drawCheckbox(holder, 40, configStore.getCommon(), configStore.getCommon().scroll().getRotation(), ScrollAction.ROTATION, scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        }
        if (state instanceof Bufferable) {
            WidgetScroll.drawCheckbox(holder, 41, configStore.getCommon(), configStore.getCommon().scroll().getBufferSlot(), ScrollAction.BUFFER_SLOT,
                    scrollState.getActiveScrollActions(),
                    action -> toggleScrollAction(scrollState, action, refreshCallback));
        }
    }

    private List<String> buildIgnoreLore(IgnoreListable st, boolean hasIgnore) {
        List<String> lore = new ArrayList<>();
        // The first lore line names the current mode and is followed by a blank spacer line.
        lore.add(st.isIgnoreWhitelist() ? configStore.getCommon().ignore().getModeWhite() : configStore.getCommon().ignore().getModeBlack());
        lore.add(" ");
        if (hasIgnore) {
            lore.add("  " + configStore.getCommon().ignore().getListHeader());
            // At most five non-AIR materials are listed, in the collection's iteration order.
            st.getIgnoreMaterials().stream().filter(m -> m != Material.AIR).limit(5)
                    .forEach(m -> lore.add("  " + configStore.getCommon().ignore().getItem(m.name().toLowerCase(Locale.ROOT))));
            // The overflow count uses the raw size, including any AIR entry, minus six. With eight
            // entries, five are listed and the overflow line reads 2. With six or fewer entries,
            // no overflow line appears.
            if (st.getIgnoreMaterials().size() > 6)
                lore.add("  " + configStore.getCommon().ignore().getMore(String.valueOf(st.getIgnoreMaterials().size() - 6)));
        } else {
            lore.add("  " + configStore.getCommon().ignore().getEmpty());
        }
        return lore;
    }

    private void toggleScrollAction(ScrollActionable state, ScrollAction action, Runnable refresh) {
        // The toggle adds the action if it is absent and removes it if present, changing the
        // state's collection in place. When the collection is null, nothing changes and no refresh
        // runs. Otherwise the refresh redraws the checkboxes with the new membership.
        if (state.getActiveScrollActions() != null) {
            if (state.getActiveScrollActions().contains(action))
                state.getActiveScrollActions().remove(action);
            else
                state.getActiveScrollActions().add(action);
            refresh.run();
        }
    }
}
