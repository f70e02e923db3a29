/*
 * Keeps the state of a brush driven by a typed command: label, brush name, raw arguments, size,
 * pattern, masks, range, free-form flags and scroll settings. getFullCommandString rebuilds the
 * command from label, name and args. needsRecreationOnDesync checks isStateDesynced and, when out
 * of sync, calls markAsSynced to store the rebuilt command's tokens after label and alias as the
 * new commandArgs. Player yaw and pitch are cached separately for orientation and are not part of
 * the command.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.BaseBrushState;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.brush.data.enums.BrushProvider;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.brush.data.presentation.TitledBrush;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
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
public class FaweBrushState extends BaseBrushState implements TitledBrush, Sizeable, Patternable, Maskable, SourceMaskable, Rangeable, ScrollActionable {

    public BrushProvider provider = BrushProvider.FAWE;
    public String[] commandArgs;
    public String mainCommandLabel;
    public transient float lastYaw = 0;
    public transient float lastPitch = 0;
    /**
     * getGuiIdentifier treats "unknown" as no name; a null name is written as "sphere" in the
     * rebuilt command.
     */
    public String faweBrushName = "unknown";

    public double size = 5;
    public String pattern;
    public String mask;
    public String sourceMask;
    public int range = -1;

    /**
     * addFlag stores into this map, so a repeated key replaces the earlier value.
     */
    public Map<String, Object> flags = new HashMap<>();

    public ScrollAction currentScrollAction = ScrollAction.SIZE;
    public Set<ScrollAction> activeScrollActions = EnumSet.noneOf(ScrollAction.class);

    public FaweBrushState(Material tool, String mainCommandLabel, String[] args) {
        super(tool);
        this.mainCommandLabel = mainCommandLabel;
        this.commandArgs = args;
        this.size = 5;
    }

    public void clearCommandArgs() {
        this.commandArgs = null;
    }

    public void addFlag(String key, Object value) {
        this.flags.put(key, value);
    }

    public String getFullCommandString() {
        // A null brush name falls back to the "sphere" alias; the args are passed as stored, even
        // when null.
        return new FaweCommandBuilder(mainCommandLabel).withAlias(faweBrushName != null ? faweBrushName : "sphere").withArgs(commandArgs).build();
    }

    @Override
    public OrionBrushType getBrushType() {
        return OrionBrushType.FAWE;
    }

    @Override
    public String getMenuTitle(ConfigurationGuiStore configStore) {
        return configStore.getCommon().tabs().getTitleSettings();
    }

    public boolean isStateDesynced() {
        // Missing args always count as out of sync, which makes needsRecreationOnDesync return
        // true.
        if (this.commandArgs == null || this.commandArgs.length == 0) {
            return true;
        }
        String newCommand = getFullCommandString();
        // Here the alias is passed without the "sphere" fallback used by getFullCommandString;
        // otherwise both builds use the same inputs unless a subclass overrides
        // getFullCommandString.
        String oldCommand = new FaweCommandBuilder(mainCommandLabel).withAlias(faweBrushName).withArgs(commandArgs).build();
        return !newCommand.equalsIgnoreCase(oldCommand);
    }

    public void markAsSynced() {
        // Drops the first two tokens, label and alias, and keeps the rest, assuming neither
        // contains whitespace; with two or fewer tokens commandArgs is left unchanged.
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
    public String getGuiIdentifier() {
        // Shows the capitalized brush name, or "FAWE" when the name is null or "unknown".
        if (this.faweBrushName != null && !this.faweBrushName.equalsIgnoreCase("unknown")) {
            return BrushFormatter.capitalize(this.faweBrushName);
        }
        return "FAWE";
    }

    @Override
    public boolean needsRecreationOnDesync() {
        // The args are replaced before returning, so the next check compares against the command
        // just produced.
        if (isStateDesynced()) {
            markAsSynced();
            return true;
        }
        return false;
    }
}
