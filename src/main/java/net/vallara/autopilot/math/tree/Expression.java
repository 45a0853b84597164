/*
 * Base of the expression tree and its entry point. parse wraps the source in a cursor and hands it
 * to ExpressionParser, and evaluate computes a node's value from a map of variable names to
 * values. Parsing can already throw DivideByZeroException because constant parts are folded.
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.parser.ExpressionCursor;
import net.vallara.autopilot.math.parser.ExpressionParser;

import java.util.Map;

/**
 * The math expression
 */

public abstract class Expression {
    @NonNull
    public static Expression parse(@NonNull String source) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {
        return ExpressionParser.parse(new ExpressionCursor(source));
    }

    public abstract double evaluate(@NonNull Map<String, Double> variableValueMap) throws DivideByZeroException, UnknownVariableException;
}
