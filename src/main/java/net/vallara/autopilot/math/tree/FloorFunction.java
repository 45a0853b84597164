/*
 * Applies Math.floor to its operand's value, rounding toward negative infinity, so an operand of
 * -1.5 gives -2; the parser builds it for floor(...).
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.UnknownVariableException;

import java.util.Map;

public class FloorFunction extends Expression {
    private final Expression operand;

    public FloorFunction(Expression operand) {
        this.operand = operand;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws DivideByZeroException, UnknownVariableException {
        return Math.floor(operand.evaluate(variableValueMap));
    }
}
