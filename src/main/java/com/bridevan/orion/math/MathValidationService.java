/*
 * Checks a generation formula before use. It runs the same preparation as FormulaUtils.prepare and
 * compiles the result with x, y, z and r as variables. Any failure is turned into an
 * IllegalArgumentException carrying the message.
 */
package com.bridevan.orion.math;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.internal.expression.Expression;
import com.sk89q.worldedit.internal.expression.ExpressionException;

@Singleton
public class MathValidationService {

    @Inject
    public MathValidationService() {
    }

    public void validateGenFormula(String rawFormula) throws IllegalArgumentException {
        FormulaUtils.ParsingResult result = FormulaUtils.prepare(rawFormula);
        String expressionToCheck = result.expression;

        try {
            // Only compiles, so unknown names and syntax errors are reported here. The formula is
            // never evaluated.
            Expression.compile(expressionToCheck, "x", "y", "z", "r");
        } catch (ExpressionException e) {
            // The engine's own message is passed through as is, while other exceptions get a
            // "Syntax error: " prefix.
            throw new IllegalArgumentException(e.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("Syntax error: " + e.getMessage());
        }
    }
}
