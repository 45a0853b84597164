/*
 * Multiplies its operand's value by a fixed coefficient. UnaryParser creates it for a non-constant
 * operand, with 1 or -1 depending on how many minus signs came before it.
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.UnknownVariableException;

import java.util.Map;

public class ScaledExpression extends Expression {
    private final double coefficient;
    private final Expression operand;

    public ScaledExpression(double coefficient, Expression operand) {
        this.coefficient = coefficient;
        this.operand = operand;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws DivideByZeroException, UnknownVariableException {
        return coefficient * operand.evaluate(variableValueMap);
    }
}
