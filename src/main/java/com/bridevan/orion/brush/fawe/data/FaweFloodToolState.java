/*
 * Tool state for a FAWE tool configured by a pattern and a range. Both are read from the
 * positional arguments, and the command string is rebuilt from those two fields.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@NoArgsConstructor
public class FaweFloodToolState extends FaweToolState implements Patternable, Rangeable {
    @Getter @Setter private String pattern = "stone";
    @Getter @Setter private int range = 5;

    public FaweFloodToolState(Material tool, String mainCommandLabel, String toolType, String[] args) {
        super(tool, mainCommandLabel, toolType, args);

        // args[0] is the pattern and args[1] the range; for example {"dirt", "8"} gives pattern
        // dirt and range 8, while {"dirt", "abc"} keeps range 5.
        if (args != null) {
            if (args.length > 0) this.pattern = args[0];
            if (args.length > 1) {
                try {
                    this.range = Integer.parseInt(args[1]);
                } catch (NumberFormatException ignored) {
                    // keep the default range
                }
            }
        }
    }

    @Override
    public String getFullCommandString() {
        // Built from the current fields, not the stored arguments, so a setter change shows in the
        // command string and therefore in the parent's desync check.
        return new FaweCommandBuilder(getMainCommandLabel())
                .withAlias(getToolType())
                .withArg(pattern)
                .withArg(range)
                .build();
    }
}
