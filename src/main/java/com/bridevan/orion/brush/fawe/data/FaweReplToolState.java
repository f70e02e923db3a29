/*
 * Tool state for a FAWE tool whose only option is a pattern, taken from the first argument and
 * defaulting to "stone".
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@NoArgsConstructor
public class FaweReplToolState extends FaweToolState implements Patternable {
    @Getter
    @Setter
    private String pattern = "stone";
    public FaweReplToolState(Material tool, String mainCommandLabel, String toolType, String[] args) {

        super(tool, mainCommandLabel, toolType, args);

        // Null or empty arguments keep "stone"; arguments after the first are not read.
        if (args != null && args.length > 0) {
            this.pattern = args[0];
        }
    }

    @Override
    public String getFullCommandString() {
        // Produces label, alias and pattern only, so extra original arguments are not carried into
        // the rebuilt command.
        return new FaweCommandBuilder(getMainCommandLabel())
                .withAlias(getToolType())
                .withArg(pattern)
                .build();
    }
}
