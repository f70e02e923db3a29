/*
 * Splits a generation command's tokens into an optional pattern, an optional radius and a formula,
 * skipping index 0. parse decides how many leading tokens are pattern and radius, then passes the
 * next index to extractFormula, which joins the remaining tokens with spaces, strips double quotes
 * and falls back to DEFAULT_FORMULA when none remain.
 */
package com.bridevan.orion.brush.presentation.parsing;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;

@Singleton
public class GenCommandArgsParser {
    private static final String DEFAULT_FORMULA = "x^2 + y^2 + z^2 < 1";

    @Inject
    public GenCommandArgsParser() {
    }

    public record GenArguments(String pattern, Double radius, String formula) {}

    /**
     * Traces: ["gen","5","x<1"] gives radius 5 and formula "x<1"; ["gen","stone","3"] gives
     * pattern stone, radius 3 and the default formula; ["gen","x^2<1"] looks like a formula, so
     * neither pattern nor radius is set.
     */
    public GenArguments parse(String[] args) {
        if (args.length <= 1) {
            return new GenArguments(null, null, extractFormula(args, 1));
        }

        String firstArg = args[1];
        String pattern = null;
        Double radius = null;
        int formulaStartIndex = 1;

        Double parsedFirst = tryParseDouble(firstArg);
        if (parsedFirst != null) {
            radius = parsedFirst;
            formulaStartIndex = 2;
        } else if (args.length > 2) {
            Double parsedSecond = tryParseDouble(args[2]);
            if (parsedSecond != null) {
                pattern = firstArg;
                radius = parsedSecond;
                formulaStartIndex = 3;
            }
            else if (!isLikelyFormula(firstArg)) {
                pattern = firstArg;
                formulaStartIndex = 2;
            }
        } else if (!isLikelyFormula(firstArg)) {
            pattern = firstArg;
            formulaStartIndex = 2;
        }

        String formula = extractFormula(args, formulaStartIndex);
        return new GenArguments(pattern, radius, formula);
    }

    private Double tryParseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Any of < > ( ) ^ marks a token as a formula, so a bare word such as "stone" or even "x" is
     * taken as a pattern.
     */
    private boolean isLikelyFormula(String arg) {
        return arg.matches(".*[<>()^].*");
    }

    private String extractFormula(String[] args, int startIndex) {
        if (args.length <= startIndex) {
            return DEFAULT_FORMULA;
        }
        
        String joinedArgs = String.join(" ", Arrays.copyOfRange(args, startIndex, args.length));
        return joinedArgs.replace("\"", "").trim();
    }
}
