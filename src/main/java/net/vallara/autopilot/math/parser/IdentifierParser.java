/*
 * Reads a name that starts with an ASCII letter or underscore and continues with letters, digits
 * or underscores. A name followed by a parenthesized group becomes a FloorFunction when the name
 * is floor. A name with no group becomes a VariableReference, whose value is looked up only at
 * evaluation.
 */
package net.vallara.autopilot.math.parser;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.NumberParseException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.tree.Expression;
import net.vallara.autopilot.math.tree.FloorFunction;
import net.vallara.autopilot.math.tree.VariableReference;

class IdentifierParser {

    @Nullable
    static Expression parseIdentifier(ExpressionCursor cursor) throws MathFormatException, NumberParseException, DivideByZeroException, UnknownVariableException {
        StringBuilder stringBuilder = new StringBuilder();
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        boolean first = true;
        while (ch != null && (first ? isIdentifierStart(ch) : isIdentifierPart(ch))) {
            stringBuilder.append(ch);
            first = false;
            cursor.advance();
            ch = cursor.peek();
        }

        // Nothing was read, as when a digit or symbol comes first, so no expression is produced.
        if (stringBuilder.length() == 0) {
            return null;
        }

        String identifierString = stringBuilder.toString();

        Expression parenthesizedExpr = ParenthesisParser.parseParenthesized(cursor);
        // The group has already been consumed and parsed here. For any name other than floor, such
        // as max(1), the null return leaves the cursor after the closing parenthesis.
        if (parenthesizedExpr != null) {
            if (TextUtils.equals(identifierString, "floor")) {
                return new FloorFunction(parenthesizedExpr);
            } else {
                return null;
            }
        }

        return new VariableReference(identifierString);
    }

    private static boolean isIdentifierPart(char ch) {
        return isIdentifierStart(ch) || (ch >= '0' && ch <= '9');
    }

    private static boolean isIdentifierStart(char ch) {
        return ch == '_' || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
