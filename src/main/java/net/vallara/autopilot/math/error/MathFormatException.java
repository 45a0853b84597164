/*
 * Reports malformed expression text, putting the cursor's text and current index into the message.
 */
package net.vallara.autopilot.math.error;

import net.vallara.autopilot.math.parser.ExpressionCursor;

public class MathFormatException extends MathException {

    public MathFormatException(ExpressionCursor cursor) {
        super("Bad math expression format : " + cursor.describe());
    }
}
