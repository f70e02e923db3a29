/*
 * Base state for FAWE tools, storing a command label, a tool-type alias and the raw arguments from
 * which the command string is built. Subclasses replace getFullCommandString to rebuild it from
 * their typed fields. needsRecreationOnDesync compares that string with the last one it recorded
 * to report whether the tool has to be set again. Display names come from the tool type, with
 * "unknown" or null giving a generic label.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.BaseBrushState;
import com.bridevan.orion.brush.data.enums.BrushProvider;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.data.presentation.Headerable;
import com.bridevan.orion.brush.data.presentation.TitledBrush;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;

@NoArgsConstructor
public class FaweToolState extends BaseBrushState implements TitledBrush, Headerable {
    @Getter @Setter private BrushProvider provider = BrushProvider.FAWE;
    @Getter @Setter private String toolType = "unknown";
    @Getter @Setter private String[] commandArgs;
    @Getter @Setter private String mainCommandLabel;
    /**
     * Marked transient, so it is skipped by serialization and starts as null on a restored state;
     * the first desync check then differs unless the built string is also null.
     */
    private transient String lastAppliedCommandString;

    public FaweToolState(Material tool, String mainCommandLabel, String toolType, String[] args) {
        super(tool);
        this.mainCommandLabel = mainCommandLabel;
        this.toolType = toolType;
        this.commandArgs = args;
    }

    /**
     * Default passes the raw arguments through unchanged; subclasses with typed fields override
     * this.
     */
    public String getFullCommandString() {
        return new FaweCommandBuilder(mainCommandLabel)
                .withAlias(toolType)
                .withArgs(commandArgs)
                .build();
    }

    @Override
    public boolean needsRecreationOnDesync() {
        // The check records the current string when it differs, so two calls in a row return true
        // and then false. A caller must act on the first true, since the same change will not be
        // reported again.
        String current = getFullCommandString();
        boolean desynced = !Objects.equals(current, lastAppliedCommandString);
        if (desynced) {
            lastAppliedCommandString = current;
        }
        return desynced;
    }

    @Override
    public OrionBrushType getBrushType() {
        return OrionBrushType.FAWE;
    }

    @Override
    public String getGuiIdentifier() {
        // Null or "unknown" in any letter case gives the generic "FAWE Tool"; any other value is
        // capitalized.
        if (toolType == null || toolType.equalsIgnoreCase("unknown")) {
            return "FAWE Tool";
        }
        return BrushFormatter.capitalize(toolType);
    }

    @Override
    public String getMenuTitle(ConfigurationGuiStore configStore) {
        // Every tool type uses the same settings-tab title from the common configuration.
        return configStore.getCommon().tabs().getTitleSettings();
    }

    @Override
    public String getDisplayHeader() {
        // The header is yellow and bold: "Tool " followed by the capitalized type, or "Unknown".
        String toolName = (getToolType() != null && !getToolType().equals("unknown")) ? BrushFormatter.capitalize(getToolType()) : "Unknown";
        return ChatColor.YELLOW.toString() + ChatColor.BOLD + "Tool " + toolName;
    }
}
