/*
 * Holds the expression text and a read position that starts at zero and only moves forward. The
 * parsers share one cursor: they peek one character at a time, advance past what they consume and
 * skip whitespace between tokens. describe() renders the text and index for error messages.
 */
package net.vallara.autopilot.math.parser;

import androidx.annotation.Nullable;

/**
 * Cursor for current parse status of a math expression
 */

public class ExpressionCursor {

    private String expression;
    private int position;

    public ExpressionCursor(String expression) {
        this.expression = expression;
    }

    boolean hasMore() {
        return position < expression.length();
    }

    void advance() {
        position += 1;
    }

    /**
     * Returns null instead of throwing once the position reaches the end, which is how the parsers
     * detect end of input.
     */
    @Nullable
    Character peek() {
        if (hasMore()) {
            return expression.charAt(position);
        } else {
            return null;
        }
    }

    void skipWhitespace() {
        while (position < expression.length() && Character.isWhitespace(expression.charAt(position))) {
            position += 1;
        }
    }

    public String describe() {
        return expression + ", at index " + position;
    }
}
