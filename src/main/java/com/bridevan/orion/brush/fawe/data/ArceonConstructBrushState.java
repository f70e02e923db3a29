/*
 * Extends the command-based brush state with construct-mode settings: a construct toggle, selected
 * groups, scaling and a rotation matrix. It also builds a coloured header line for the brush.
 * Everything else, including command rebuilding and sync checks, comes from ArceonBrushState.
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

@Getter
@Setter
@NoArgsConstructor
public class ArceonConstructBrushState extends ArceonBrushState implements Constructable, Groupable, ConstructTransformable, Headerable {

    public boolean constructMode = false;

    public String rawActiveGroup = null;

    public Set<String> selectedGroups = new HashSet<>();

    public boolean constructScaleByRadius = false;
    /**
     * Scale factors of 1.0 leave the construct at its size.
     */
    public double constructScaleMultiplier = 1.0;
    public double constructScaleX = 1.0;
    public double constructScaleY = 1.0;
    public double constructScaleZ = 1.0;
    /**
     * These nine values form the 3×3 identity matrix, meaning no rotation.
     */
    public double[] constructRotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public ArceonConstructBrushState(Material tool, String mainCommandLabel, String arceonBrushName, String[] args) {
        super(tool, mainCommandLabel, arceonBrushName, args);
    }

    @Override
    public String getDisplayHeader() {
        // The name is resolved from the brush type, alias and stored args, then prefixed with bold
        // aqua "Brush ".
        String brushName = BrushFormatter.resolveHeaderBrushName(getBrushType(), getArceonBrushName(), getCommandArgs());
        return ChatColor.AQUA.toString() + ChatColor.BOLD + "Brush " + brushName;
    }
}
