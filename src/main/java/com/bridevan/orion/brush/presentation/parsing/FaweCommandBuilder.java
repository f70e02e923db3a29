/*
 * Assembles a space-separated command line from a label, an optional alias and then the arguments
 * in the order they were added. Each with method trims its input, drops null or blank values and
 * returns the builder for chaining, and build reflects everything added so far.
 */
package com.bridevan.orion.brush.presentation.parsing;

import java.util.ArrayList;
import java.util.List;

public class FaweCommandBuilder {
    private String label;
    private String alias;
    private final List<String> arguments = new ArrayList<>();

    public FaweCommandBuilder(String label) {
        // A null or blank label falls back to "/br".
        this.label = (label != null && !label.trim().isEmpty()) ? label.trim() : "/br";
    }

    /**
     * A later non-blank alias replaces an earlier one; a blank one keeps the current alias.
     */
    public FaweCommandBuilder withAlias(String alias) {
        if (alias != null && !alias.trim().isEmpty()) {
            this.alias = alias.trim();
        }
        
        return this;
    }

    public FaweCommandBuilder withArgs(String[] args) {
        if (args != null) {
            for (String arg : args) {
                if (arg != null && !arg.trim().isEmpty()) {
                    arguments.add(arg.trim());
                }
            }
        }

        return this;
    }

    /**
     * Any object becomes text through String.valueOf, so an Integer 5 becomes "5".
     */
    public FaweCommandBuilder withArg(Object arg) {
        if (arg != null) {
            String str = String.valueOf(arg).trim();
            if (!str.isEmpty()) {
                arguments.add(str);
            }
        }

        return this;
    }

    public FaweCommandBuilder withFlag(String flag, boolean condition) {
        if (condition && flag != null && !flag.trim().isEmpty()) {
            arguments.add(flag.trim());
        }

        return this;
    }

    /**
     * For example, label null, alias "sphere", withArg(5) and withFlag("-h", true) build "/br
     * sphere 5 -h".
     */
    public String build() {
        StringBuilder builder = new StringBuilder(label);

        if (alias != null) {
            builder.append(" ").append(alias);
        }

        for (String arg : arguments) {
            builder.append(" ").append(arg);
        }

        return builder.toString();
    }
}
