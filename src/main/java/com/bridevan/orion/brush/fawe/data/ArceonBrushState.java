/*
 * Keeps the state of a brush driven by a typed command: label, brush alias, raw arguments, plus
 * mask, pattern, range and scroll settings. getFullCommandString rebuilds the command from label,
 * alias and args. needsRecreationOnDesync checks isStateDesynced and, if the state is out of sync,
 * calls markAsSynced, which stores the rebuilt command's tokens back into commandArgs. Subclasses
 * that keep parsed fields override getFullCommandString, which is what lets a change to those
 * fields show up as a desync.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.BaseBrushState;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.data.enums.BrushProvider;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.brush.data.presentation.TitledBrush;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

@Getter
@Setter
@NoArgsConstructor
public class ArceonBrushState extends BaseBrushState implements TitledBrush, Maskable, Patternable, Rangeable, ScrollActionable {

    public BrushProvider provider = BrushProvider.ARCEON;
    public String[] commandArgs;
    public String mainCommandLabel;
    /**
     * Transient, so these cached orientation values are skipped by serialization that honours the
     * keyword.
     */
    public transient float lastYaw = 0;
    public transient float lastPitch = 0;
    /**
     * getGuiIdentifier treats "unknown" as no name and shows "Arceon" instead.
     */
    public String arceonBrushName = "unknown";

    public String mask;
    public String pattern;

    public int range = -1;

    public ScrollAction currentScrollAction = ScrollAction.SIZE;
    public Set<ScrollAction> activeScrollActions = EnumSet.noneOf(ScrollAction.class);

    public ArceonBrushState(Material tool, String mainCommandLabel, String arceonBrushName, String[] args) {
        super(tool);
        this.mainCommandLabel = mainCommandLabel;
        this.arceonBrushName = arceonBrushName;
        this.commandArgs = args;
    }

    public void clearCommandArgs() {
        this.commandArgs = null;
    }

    public String getFullCommandString() {
        return new FaweCommandBuilder(mainCommandLabel).withAlias(arceonBrushName).withArgs(commandArgs).build();
    }

    @Override
    public OrionBrushType getBrushType() {
        return OrionBrushType.FAWE;
    }

    @Override
    public String getGuiIdentifier() {
        if (this.arceonBrushName != null && !this.arceonBrushName.equalsIgnoreCase("unknown")) {
            return BrushFormatter.capitalize(this.arceonBrushName);
        }
        return "Arceon";
    }

    @Override
    public String getMenuTitle(ConfigurationGuiStore configStore) {
        return configStore.getCommon().tabs().getTitleSettings();
    }

    public boolean isStateDesynced() {
        // Missing args always count as out of sync; otherwise both strings come from the same
        // inputs here and differ only when a subclass such as ArceonBoulderState overrides
        // getFullCommandString.
        if (this.commandArgs == null || this.commandArgs.length == 0) {
            return true;
        }
        String newCommand = getFullCommandString();
        String oldCommand = new FaweCommandBuilder(mainCommandLabel).withAlias(arceonBrushName).withArgs(commandArgs).build();
        return !newCommand.equalsIgnoreCase(oldCommand);
    }

    public void markAsSynced() {
        // Drops the first two tokens, label and alias, and keeps the rest as the new args,
        // assuming neither contains whitespace; with two or fewer tokens commandArgs is left as it
        // was.
        String[] parts = getFullCommandString().split("\\s+");
        if (parts.length > 2) {
            this.commandArgs = Arrays.copyOfRange(parts, 2, parts.length);
        }
    }

    @Override
    public void cachePlayerOrientation(Player player) {
        Location loc = player.getLocation();
        this.lastYaw = loc.getYaw();
        this.lastPitch = loc.getPitch();
    }

    @Override
    public boolean needsRecreationOnDesync() {
        if (isStateDesynced()) {
            markAsSynced();
            return true;
        }
        return false;
    }
}
