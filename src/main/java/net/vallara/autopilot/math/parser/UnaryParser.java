/*
 * Reads one operand: any run of prefix signs, then a parenthesized group, a number literal or an
 * identifier, tried in that order. A constant operand has the sign folded into its value; any
 * other operand is wrapped in a ScaledExpression that carries the sign.
 */
package net.vallara.autopilot.math.parser;

import androidx.annotation.Nullable;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.tree.Expression;
import net.vallara.autopilot.math.tree.NumberConstant;
import net.vallara.autopilot.math.tree.ScaledExpression;

import java.util.HashMap;

/**
 * The parser for unary expression
 */

class UnaryParser {

    @Nullable
    static Expression parseUnary(ExpressionCursor cursor) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {
        cursor.skipWhitespace();
        double coefficient = 1;
        Character ch = cursor.peek();
        // Each minus flips the coefficient and each plus leaves it alone, with spaces allowed
        // between them. So - -3 gives 3, and 2*-x gives x a coefficient of -1.
        while (ch != null) {
            if (ch == '+') {
                cursor.advance();
            } else if (ch == '-') {
                cursor.advance();
                coefficient *= -1;
            } else {
                break;
            }

            cursor.skipWhitespace();
            ch = cursor.peek();
        }

        Expression innerExpr = ParenthesisParser.parseParenthesized(cursor);

        if (innerExpr == null) {
            innerExpr = NumberLiteralParser.parseNumber(cursor);
        }

        if (innerExpr == null) {
            innerExpr = IdentifierParser.parseIdentifier(cursor);
        }

        // Nothing matched, possibly after signs were consumed; ExpressionParser turns this into a
        // format error.
        if (innerExpr == null) {
            return null;
        }

        if (innerExpr instanceof NumberConstant) {
            double outerValue = ((NumberConstant) innerExpr).evaluate(new HashMap<String, Double>());
            double result = coefficient * outerValue;
            return new NumberConstant(result);
        } else {
            // The wrapper is built even when the coefficient is 1.
            return new ScaledExpression(coefficient, innerExpr);
        }
    }
}
