/*
 * Recognises the four single-character operators after skipping whitespace, and returns null at
 * the end of the text or on any other character.
 */
package net.vallara.autopilot.math.parser;

import androidx.annotation.Nullable;

import net.vallara.autopilot.math.tree.Operator;

class OperatorParser {

    @Nullable
    static Operator parseOperator(ExpressionCursor cursor) {
        cursor.skipWhitespace();
        Character nextChar = cursor.peek();
        if (nextChar == null) {
            return null;
        }

        Operator operator = null;
        switch (nextChar) {
            case '+':
                operator = Operator.PLUS;
                break;
            case '-':
                operator = Operator.MINUS;
                break;
            case '*':
                operator = Operator.MULTIPLY;
                break;
            case '/':
                operator = Operator.DIVIDE;
                break;
            default:
                break;

        }

        // Only a recognised operator is consumed; anything else, such as ')', stays for
        // ExpressionParser.parse to reject as leftover text.
        if (operator != null) {
            cursor.advance();
        }
        return operator;
    }
}
