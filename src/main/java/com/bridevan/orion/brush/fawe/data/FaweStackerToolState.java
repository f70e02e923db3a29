/*
 * Tool state for a FAWE tool configured by a range and a mask. They are read positionally with the
 * range first and the mask second, the reverse of the flood tool's order.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.presentation.parsing.FaweCommandBuilder;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@NoArgsConstructor
public class FaweStackerToolState extends FaweToolState implements Maskable, Rangeable {
    @Getter
    @Setter
    private int range = 10;
    @Getter
    @Setter
    private String mask = "!#existing";

    public FaweStackerToolState(Material tool, String mainCommandLabel, String toolType, String[] args) {

        super(tool, mainCommandLabel, toolType, args);

        // For example {"x", "m"} keeps range 10, because "x" is not a number, and sets mask to
        // "m".
        if (args != null) {
            if (args.length > 0) {
                try {
                    this.range = Integer.parseInt(args[0]);
                } catch (NumberFormatException ignored) {
                    // keep the default range
                }
            }
            if (args.length > 1) {
                this.mask = args[1];
            }
        }
    }

    @Override
    public String getFullCommandString() {
        FaweCommandBuilder builder = new FaweCommandBuilder(getMainCommandLabel())
                .withAlias(getToolType())
                .withArg(range);

        // A null or empty mask leaves the argument out, so the command ends at the range; setting
        // "" is how the default "!#existing" is dropped.
        if (mask != null && !mask.isEmpty()) {
            builder.withArg(mask);
        }

        return builder.build();
    }
}
