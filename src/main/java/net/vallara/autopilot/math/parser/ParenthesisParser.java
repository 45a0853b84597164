/*
 * Consumes a balanced parenthesized group and parses its inner text as a separate expression with
 * a fresh cursor. Positions in errors raised inside the group therefore refer to that inner text.
 */
package net.vallara.autopilot.math.parser;

import androidx.annotation.Nullable;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.tree.Expression;

public class ParenthesisParser {

    @Nullable
    public static Expression parseParenthesized(ExpressionCursor cursor) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {

        cursor.skipWhitespace();
        Character nextChar = cursor.peek();
        // Returns null without consuming anything when the next non-space character is not an
        // opening parenthesis.
        if (nextChar == null || nextChar != '(') {
            return null;
        }
        cursor.advance();

        int parenthesizedDepth = 1;
        StringBuilder stringBuilder = new StringBuilder();
        Character ch = cursor.peek();
        while (ch != null) {
            cursor.advance();

            if (ch == '(') {
                parenthesizedDepth += 1;
            } else if (ch == ')') {
                parenthesizedDepth -= 1;
                // Only the parenthesis that closes the outermost group ends the scan, and it is
                // left out of the copied text; for (1+(2))*3 the inner text is 1+(2).
                if (parenthesizedDepth == 0) {
                    return ExpressionParser.parse(new ExpressionCursor(stringBuilder.toString()));
                }
            }
            stringBuilder.append(ch);

            ch = cursor.peek();
        }


        // The input ran out before the depth returned to zero, as in (1+2.
        throw new MathFormatException(cursor);
    }
}
