/*
 * Holds a fixed value that ignores the variable map, and provides the arithmetic shared by parser
 * folding and BinaryExpression evaluation.
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.DivideByZeroException;

import java.util.Map;

public class NumberConstant extends Expression {
    private double value;

    public NumberConstant(double value) {
        this.value = value;
    }

    public static double applyOperator(double left, Operator operator, double right) throws DivideByZeroException {
        switch (operator) {
            case PLUS:
                return left + right;
            case MINUS:
                return left - right;
            case MULTIPLY:
                return left * right;
            case DIVIDE:
                // A zero divisor, including -0.0, which compares equal to 0, throws instead of
                // yielding infinity or NaN.
                if (right == 0) {
                    throw new DivideByZeroException();
                } else {
                    return left / right;
                }
            default:
                throw new AssertionError("Unexpected math binary operator : " + operator);
        }
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) {
        return value;
    }
}
