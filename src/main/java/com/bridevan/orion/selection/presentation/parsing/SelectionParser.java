/*
 * Turns the arguments of the selection command into three non-negative radii. A bare integer sets
 * a global radius. The -h/-hand and -v flags, each optionally followed by its own integer, limit
 * the selection to the horizontal or the vertical axes. Input with no radius and no flag is
 * rejected with the usage message.
 */
package com.bridevan.orion.selection.presentation.parsing;

import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SelectionParser {

    @Inject
    public SelectionParser() {}


    public record OsnSettings(int radiusX, int radiusY, int radiusZ) {}
    public OsnSettings parseOsn(String[] args) {
        OsnRawInput input = extractOsnInput(args);
        // A lone "0" also counts as empty, because a global radius of 0 is treated the same as
        // having none.
        if (input.isEmpty()) {
            throw new CommandException(OrionMessage.CMD_OSN_USAGE);
        }
        return resolveOsnRadii(input);
    }

    private record OsnRawInput(int globalRadius, Integer hRadius, Integer vRadius, boolean hFlag, boolean vFlag) {
        public boolean isEmpty() {
            return globalRadius == 0 && hRadius == null && vRadius == null && !hFlag && !vFlag;
        }
    }

    private OsnRawInput extractOsnInput(String[] args) {
        int globalRadius = 0;
        Integer hRadius = null;
        Integer vRadius = null;
        boolean hFlag = false;
        boolean vFlag = false;
        for (int i = 0; i < args.length; i++) {
            // Flags are matched ignoring case and surrounding spaces.
            String arg = args[i].trim().toLowerCase();
            if (arg.equals("-h") || arg.equals("-hand")) {
                hFlag = true;
                // The number after a flag is consumed by ++i, so it is not read again as the
                // global radius.
                if (i + 1 < args.length && isInteger(args[i+1])) {
                    hRadius = Integer.parseInt(args[++i]);
                }
            } else if (arg.equals("-v")) {
                vFlag = true;
                if (i + 1 < args.length && isInteger(args[i+1])) {
                    vRadius = Integer.parseInt(args[++i]);
                }
            } else if (isInteger(arg)) {
                // A later bare integer overwrites an earlier one, so "3 5" gives 5.
                globalRadius = Integer.parseInt(arg);
            }
        }
        return new OsnRawInput(globalRadius, hRadius, vRadius, hFlag, vFlag);
    }

    private OsnSettings resolveOsnRadii(OsnRawInput input) {
        int rx, rz;
        // Own radii win, and otherwise a lone flag zeroes the other axes. "-h 4 10" gives rx=rz=4
        // and ry=0. "10 -v" gives ry=10 and rx=rz=0. A plain "10" gives 10 for all three.
        if (input.hRadius() != null) {
            rx = rz = input.hRadius();
        } else if (input.hFlag()) {
            rx = rz = input.globalRadius();
        } else {
            rx = rz = input.vFlag() ? 0 : input.globalRadius();
        }

        int ry;
        if (input.vRadius() != null) {
            ry = input.vRadius();
        } else if (input.vFlag()) {
            ry = input.globalRadius();
        } else {
            ry = input.hFlag() ? 0 : input.globalRadius();
        }

        // Negative input such as "-5" is clamped here to 0.
        return new OsnSettings(Math.max(rx, 0), Math.max(ry, 0), Math.max(rz, 0));
    }

    private boolean isInteger(String s) {
        // Values outside int range fail to parse, so they are ignored rather than read as radii.
        try { Integer.parseInt(s); return true; } catch (NumberFormatException e) { return false; }
    }
}
