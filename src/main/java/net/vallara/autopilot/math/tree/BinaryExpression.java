/*
 * Holds an operator and two subtrees; the parser creates it when the operands are not both
 * constants. Evaluation computes the left value, then the right, and combines them with
 * NumberConstant.applyOperator. A divisor that evaluates to zero therefore throws here rather than
 * during parsing.
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.UnknownVariableException;

import java.util.Map;

/**
 * The expression is of the form (left operator right).
 */

public class BinaryExpression extends Expression {
    private final Expression left;
    private final Operator operator;
    private final Expression right;

    public BinaryExpression(Expression left, Operator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws DivideByZeroException, UnknownVariableException {
        double leftValue = left.evaluate(variableValueMap);
        double rightValue = right.evaluate(variableValueMap);
        return NumberConstant.applyOperator(leftValue, operator, rightValue);
    }
}
