/*
 * Reads an unsigned run of digits and dots and converts it with Double.valueOf; signs are left to
 * UnaryParser. Reading stops at the first other character, so 12abc yields 12 and leaves abc.
 */
package net.vallara.autopilot.math.parser;

import androidx.annotation.Nullable;

import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.tree.NumberConstant;

class NumberLiteralParser {
    @Nullable
    static NumberConstant parseNumber(ExpressionCursor cursor) throws NumberParseException {
        StringBuilder stringBuilder = new StringBuilder();
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        while (ch != null && isNumberChar(ch)) {
            stringBuilder.append(ch);
            cursor.advance();
            ch = cursor.peek();
        }
        if (stringBuilder.length() == 0) {
            return null;
        } else {
            try {
                double result = Double.valueOf(stringBuilder.toString());
                return new NumberConstant(result);
            } catch (NumberFormatException ex) {
                // A run such as 1.2.3 or a lone dot passes the character check but fails
                // conversion.
                throw new NumberParseException(ex);
            }
        }
    }

    private static boolean isNumberChar(char ch) {
        return ch == '.' || (ch >= '0' && ch <= '9');
    }
}
