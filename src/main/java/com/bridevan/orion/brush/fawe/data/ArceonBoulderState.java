/*
 * Holds the settings of a boulder brush, filled from the arguments the player typed and turned
 * back into a command string. The constructor passes the arguments up to the parent, then
 * readCommandArgs fills the size, smoothing, flag and pattern fields from them. The setters keep
 * those fields in range. getFullCommandString writes the fields back in the same positional order
 * that readCommandArgs reads, so a rebuilt command parses back to the same values. The three axis
 * sizes are shared by setSize, updateAxisSize and the command builder, with Z serving as the main
 * size.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.capabilities.AxisSizeable;
import com.bridevan.orion.brush.data.capabilities.Gravityable;
import com.bridevan.orion.brush.data.capabilities.Hollowable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.Smoothable;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@Getter
@Setter
@NoArgsConstructor
public class ArceonBoulderState extends ArceonConstructBrushState
        implements Sizeable, Smoothable, AxisSizeable, Hollowable, RotationModeable, Gravityable {

    public double sizeX = 10;
    public double sizeY = 10;
    public double sizeZ = 10;
    public int smoothIterations = 3;
    public boolean hollow = false;
    public boolean gravity = false;
    public BrushRotationMode rotationMode = BrushRotationMode.OFF;

    /**
     * Field initializers have already run when super returns, so readCommandArgs starts from the
     * defaults and overwrites only the values that were typed, while the parent keeps the raw
     * args.
     */
    public ArceonBoulderState(Material tool, String mainCommandLabel, String arceonBrushName, String[] args) {
        super(tool, mainCommandLabel, arceonBrushName, args);
        readCommandArgs(args);
    }

    /**
     * Takes what the player typed (pattern, size "a,b", smoothing, height "a,b", width "a,b" and
     * the flags -h, -a, -f), so a rebuild from getFullCommandString keeps those values. Arguments
     * not typed keep the defaults above.
     */
    private void readCommandArgs(String[] args) {
        if (args == null) return;
        List<String> positional = new ArrayList<>();
        // Flags are matched ignoring case and may sit anywhere among the positional values; any
        // other argument starting with a dash is dropped.
        for (String arg : args) {
            if (!arg.startsWith("-")) {
                positional.add(arg);
            } else if (arg.equalsIgnoreCase("-h")) {
                hollow = true;
            } else if (arg.equalsIgnoreCase("-f")) {
                gravity = true;
            } else if (arg.equalsIgnoreCase("-a")) {
                rotationMode = BrushRotationMode.ANGLE;
            }
        }
        // Positions are read in the order getFullCommandString writes them: 0 pattern, 1 size (Z),
        // 2 smoothing, 3 height (Y), 4 width (X).
        if (!positional.isEmpty()) pattern = positional.get(0);
        if (positional.size() > 1) sizeZ = firstNumber(positional.get(1), sizeZ);
        // The parsed value is truncated to an int and then clamped by setSmoothIterations, so "7"
        // becomes 5 and "2.9" becomes 2.
        if (positional.size() > 2) setSmoothIterations((int) firstNumber(positional.get(2), smoothIterations));
        if (positional.size() > 3) sizeY = firstNumber(positional.get(3), sizeY);
        if (positional.size() > 4) sizeX = firstNumber(positional.get(4), sizeX);
    }

    /** The first number of a "a,b" pair (or a lone number); the fallback when it is not one. */
    private static double firstNumber(String pair, double fallback) {
        try {
            // Only the part before the first comma is parsed, so "12,8" gives 12.0; a blank or
            // non-numeric part throws NumberFormatException and returns the fallback.
            return Double.parseDouble(pair.split(",")[0]);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public double getSize() {
        return this.sizeZ;
    }

    @Override
    public void setSize(double newSize) {
        // The target is rounded to a whole number of at least 1, and X and Y are scaled by the
        // same ratio to keep the proportions, e.g. X=10, Y=20, Z=10 with setSize(15) gives ratio
        // 1.5 and X=15, Y=30, Z=15.
        double roundedTargetSize = Math.max(1, Math.round(newSize));
        // A non-positive Z would make the ratio infinite or negative, so all three axes are set to
        // the target instead.
        if (this.sizeZ <= 0) {
            this.sizeZ = this.sizeX = this.sizeY = roundedTargetSize;
            return;
        }
        double ratio = roundedTargetSize / this.sizeZ;
        this.sizeX = Math.max(1, Math.round(this.sizeX * ratio));
        this.sizeY = Math.max(1, Math.round(this.sizeY * ratio));
        this.sizeZ = roundedTargetSize;
    }

    @Override
    public void setSmoothIterations(int smoothIterations) {
        this.smoothIterations = Math.max(0, Math.min(5, smoothIterations));
    }

    @Override
    public double updateAxisSize(String axis, double delta) {
        // Each axis stays within 1..50 after delta is added, e.g. sizeX 49 plus 3 becomes 50; axis
        // names match case-sensitively, and any value other than "X" or "Y" changes Z.
        double limit = 50;
        switch (axis) {
            case "X":
                this.sizeX = Math.max(1, Math.min(this.sizeX + delta, limit));
                return this.sizeX;
            case "Y":
                this.sizeY = Math.max(1, Math.min(this.sizeY + delta, limit));
                return this.sizeY;
            default:
                this.sizeZ = Math.max(1, Math.min(this.sizeZ + delta, limit));
                return this.sizeZ;
        }
    }

    @Override
    public void setRotationMode(BrushRotationMode mode) {
        this.rotationMode = mode != null ? mode : BrushRotationMode.OFF;
    }

    @Override
    public Set<BrushRotationMode> getAvailableRotationModes() {
        // These are the only two modes the command can carry, through the single -a flag that
        // readCommandArgs and getFullCommandString handle.
        return EnumSet.of(BrushRotationMode.OFF, BrushRotationMode.ANGLE);
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public String getFullCommandString() {
        // A null or empty pattern is written as "stone"; each size is written as a repeated pair
        // of doubles such as "10.0,10.0", which firstNumber reads back as 10.0.
        return new FaweCommandBuilder(mainCommandLabel)
                .withAlias(arceonBrushName)
                .withArg((pattern != null && !pattern.isEmpty()) ? pattern : "stone")
                .withArg(sizeZ + "," + sizeZ)
                .withArg(smoothIterations)
                .withArg(sizeY + "," + sizeY)
                .withArg(sizeX + "," + sizeX)
                .withFlag("-h", hollow)
                .withFlag("-a", rotationMode == BrushRotationMode.ANGLE)
                .withFlag("-f", gravity)
                .build();
    }

    @Override
    public String getMenuTitle(ConfigurationGuiStore configStore) {
        return configStore.getCommon().tabs().getTitleSettings();
    }
}
