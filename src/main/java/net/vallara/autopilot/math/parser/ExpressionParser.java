/*
 * Builds a tree from an expression by precedence climbing. parseBinaryRest reads one operand
 * through UnaryParser and the next operator through OperatorParser, and it recurses while the
 * following operator must bind first. Each finished pair of operands is joined, and two constants
 * are folded into one value at once, so input made only of literals becomes a single
 * NumberConstant. All sub-parsers advance the same cursor, and parse requires the whole text to be
 * consumed.
 */
package net.vallara.autopilot.math.parser;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.tree.BinaryExpression;
import net.vallara.autopilot.math.tree.Expression;
import net.vallara.autopilot.math.tree.NumberConstant;
import net.vallara.autopilot.math.tree.Operator;

import java.util.HashMap;

/**
 * Parser for math tree
 */

public class ExpressionParser {

    /**
     * Returns 2 when the right-hand operator must bind before the left one, and 1 when the left
     * pair can be joined now. A missing right operator always ends the climb, and a missing left
     * operator (the top level) always continues it. Equal precedence recurses only for
     * associativity 2, so with the current operators 1-2-3 groups as (1-2)-3.
     */
    private static int comparePrecedence(Operator bigger, Operator smaller) {
        if (smaller == null) {
            return 1;
        } else if (bigger == null) {
            return 2;
        } else {
            if (smaller.getPrecedence() > bigger.getPrecedence() || (bigger.getPrecedence() == smaller.getPrecedence() && bigger.getAssociativity() == 2)) {
                return 2;
            }
            return 1;
        }
    }


    @NonNull
    private static Expression joinBinaryExpression(@Nullable Expression left, @Nullable Operator operator, @NonNull Expression right) throws DivideByZeroException {
        if (operator == null) {
            if (left != null) {
                throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
            }
            return right;
        } else {
            if (left == null) {
                throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
            }

            if (left instanceof NumberConstant && right instanceof NumberConstant) {
                double leftValue = ((NumberConstant) left).evaluate(new HashMap<String, Double>());
                double rightValue = ((NumberConstant) right).evaluate(new HashMap<String, Double>());

                double value = NumberConstant.applyOperator(leftValue, operator, rightValue);

                return new NumberConstant(value);
            } else {
                return new BinaryExpression(left, operator, right);
            }
        }
    }

    @NonNull
    private static Pair<Expression, Operator> parseBinaryRest(Expression leftExpression, Operator binaryOperator, ExpressionCursor cursor) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {

        Expression rightExpression = UnaryParser.parseUnary(cursor);
        // No operand where one is required, as with empty text or the trailing operator in 1+, is
        // a format error.
        if (rightExpression == null) {
            throw new MathFormatException(cursor);
        }


        Operator rightOperator = OperatorParser.parseOperator(cursor);
        int order = comparePrecedence(binaryOperator, rightOperator);
        // Each round absorbs a tighter-binding operator into the right operand, and the returned
        // operator is compared again. So 1-2*3*4 folds 2*3*4 to 24 before the subtraction.
        while (order == 2) {
            Pair<Expression, Operator> innerResultPair = parseBinaryRest(rightExpression, rightOperator, cursor);

            rightExpression = innerResultPair.first;
            rightOperator = innerResultPair.second;
            order = comparePrecedence(binaryOperator, rightOperator);
        }

        Expression combinedExpr = joinBinaryExpression(leftExpression, binaryOperator, rightExpression);
        Operator nextBinaryOperator = rightOperator;

        return new Pair<>(combinedExpr, nextBinaryOperator);
    }

    @NonNull
    public static Expression parse(ExpressionCursor cursor) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {
        Pair<Expression, Operator> pair = parseBinaryRest(null, null, cursor);
        if (pair.second != null) {
            throw new AssertionError("When parse finish, the return binaryOperator should be null");
        }

        if (cursor.hasMore()) {
            throw new MathFormatException(cursor);
        }

        return pair.first;
    }
}
