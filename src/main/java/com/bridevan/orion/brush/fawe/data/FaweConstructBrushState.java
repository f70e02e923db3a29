/*
 * Holds the settings of a FAWE brush that has construct options: a construct-mode flag, an active
 * group, a set of selected groups, per-axis and radius-linked scaling, and a nine-entry rotation
 * matrix, all on top of what FaweBrushState keeps. The fields are plain mutable values with Lombok
 * accessors. The display header combines the brush type, the FAWE brush name and the command
 * arguments into one name.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.capabilities.ConstructTransformable;
import com.bridevan.orion.brush.data.capabilities.Constructable;
import com.bridevan.orion.brush.data.capabilities.Groupable;
import com.bridevan.orion.brush.data.presentation.Headerable;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;

@NoArgsConstructor
public class FaweConstructBrushState extends FaweBrushState implements Constructable, Groupable, ConstructTransformable, Headerable {

    @Getter @Setter public boolean constructMode = false;
    @Getter @Setter public String rawActiveGroup = null;
    @Getter @Setter public Set<String> selectedGroups = new HashSet<>();
    @Getter @Setter public boolean constructScaleByRadius = false;
    /**
     * Overall scale factor, starting at 1.0 like each per-axis factor below.
     */
    @Getter @Setter public double constructScaleMultiplier = 1.0;
    @Getter @Setter public double constructScaleX = 1.0;
    @Getter @Setter public double constructScaleY = 1.0;
    @Getter @Setter public double constructScaleZ = 1.0;
    /**
     * Nine entries of a 3x3 matrix, starting as the identity: 1.0 at indexes 0, 4 and 8 and 0.0
     * everywhere else.
     */
    @Getter @Setter public double[] constructRotationMatrix = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};

    public FaweConstructBrushState(Material tool, String mainCommandLabel, String[] args) {
        super(tool, mainCommandLabel, args);
    }

    @Override
    public String toString() {
        // Prints only the FAWE brush name, tool and size, under the parent's class name; none of
        // the construct fields appear.
        return "FaweBrushState{faweBrushName='" + faweBrushName + "', tool=" + tool + ", size=" + size + "}";
    }

    @Override
    public String getDisplayHeader() {
        String brushName = BrushFormatter.resolveHeaderBrushName(getBrushType(), getFaweBrushName(), getCommandArgs());
        // The header is dark aqua and bold: "Brush " followed by the name that BrushFormatter
        // resolves.
        return (ChatColor.DARK_AQUA.toString()) + ChatColor.BOLD + "Brush " + brushName;
    }
}
