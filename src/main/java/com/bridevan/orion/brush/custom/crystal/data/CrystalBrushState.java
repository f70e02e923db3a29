/*
 * Holds every setting of one crystal brush as public mutable fields, with Lombok adding getters
 * and setters. It implements the capability interfaces that let shared code read and change those
 * settings. Only axis scaling is clamped here; the other fields are defaults that other code
 * edits. The no-argument constructor serves default settings, and the tool constructor serves
 * state bound to a held item.
 */
package com.bridevan.orion.brush.custom.crystal.data;

import com.bridevan.orion.brush.data.BaseBrushState;
import com.bridevan.orion.brush.data.capabilities.Anchorable;
import com.bridevan.orion.brush.data.capabilities.AxisScalable;
import com.bridevan.orion.brush.data.capabilities.ConstructTransformable;
import com.bridevan.orion.brush.data.capabilities.Constructable;
import com.bridevan.orion.brush.data.capabilities.Groupable;
import com.bridevan.orion.brush.data.capabilities.Hollowable;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Rotatable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.Smearable;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.brush.data.presentation.TitledBrush;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

@Getter
@Setter
public class CrystalBrushState extends BaseBrushState implements
        ScrollActionable, Rotatable, AxisScalable, TitledBrush, Hollowable,
        Sizeable, Anchorable, Patternable, Maskable, Rangeable,
        Constructable, Groupable, Smearable, RotationModeable, ConstructTransformable {

    /**
     * Pattern and mask are kept as raw text; the crystal handler parses the mask at build time.
     */
    public String pattern = "stone";
    public String mask;
    public int range = -1;
    public boolean constructMode = false;
    public String rawActiveGroup = null;
    public Set<String> selectedGroups = new HashSet<>();

    /**
     * This is the radius the sub-command reports when no size argument is given to new state.
     */
    public double size = 10.0;
    public boolean hollow = false;
    public int smearDepth = 0;

    public BrushRotationMode rotationMode = BrushRotationMode.ANGLE;

    public int smearHeight = 1;
    public int smearHeightPercent = 0;

    public String anchorMode = "center";
    public int anchorOffset = 0;

    public boolean constructScaleByRadius = false;
    public double constructScaleMultiplier = 1.0;
    public double constructScaleX = 1.0;
    public double constructScaleY = 1.0;
    public double constructScaleZ = 1.0;
    /**
     * Both rotation matrices start as the 3x3 identity written as nine numbers.
     */
    public double[] constructRotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public double scaleX = 1.0;
    public double scaleY = 1.0;
    public double scaleZ = 1.0;
    public double[] rotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public ScrollAction currentScrollAction = ScrollAction.SIZE;
    public Set<ScrollAction> activeScrollActions = EnumSet.noneOf(ScrollAction.class);

    public CrystalBrushState() {}
    public CrystalBrushState(Material tool) { super(tool); }

    /**
     * Adds delta to one axis scale, clamps the result to 0.1..10.0 and returns the stored value;
     * scaleX 9.8 with delta 0.5 gives 10.0, and scaleY 0.3 with delta -0.5 gives 0.1.
     */
    @Override
    public double updateAxisScale(String axis, double delta) {
        switch (axis) {
            case "X": scaleX = Math.max(0.1, Math.min(scaleX + delta, 10.0)); return scaleX;
            case "Y": scaleY = Math.max(0.1, Math.min(scaleY + delta, 10.0)); return scaleY;
            // Any axis other than exactly "X" or "Y", lowercase names included, changes Z.
            default: scaleZ = Math.max(0.1, Math.min(scaleZ + delta, 10.0)); return scaleZ;
        }
    }

    @Override public OrionBrushType getBrushType() { return OrionBrushType.CRYSTAL; }
    /**
     * "center" is also the default anchorMode above.
     */
    @Override public List<String> getAvailableAnchorModes() { return List.of("center", "surface"); }
    /**
     * A null mode falls back to OFF, which is one of the two modes offered below.
     */
    @Override public void setRotationMode(BrushRotationMode mode) { this.rotationMode = mode != null ? mode : BrushRotationMode.OFF; }
    @Override public Set<BrushRotationMode> getAvailableRotationModes() { return EnumSet.of(BrushRotationMode.OFF, BrushRotationMode.ANGLE); }
    @Override public String getGuiIdentifier() { return "Crystal"; }
    /**
     * Produces "Brush Crystal" followed by the configured hand suffix.
     */
    @Override public String getMenuTitle(ConfigurationGuiStore configStore) { return "Brush " + getGuiIdentifier() + configStore.getBrushGui().getSuffixHand(); }
}
