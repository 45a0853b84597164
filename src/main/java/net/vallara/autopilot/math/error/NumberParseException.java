/*
 * Wraps a numeric conversion failure and reuses the cause's message as its own.
 */
package net.vallara.autopilot.math.error;

public class NumberParseException extends MathException {

    public NumberParseException(Throwable cause) {
        super(cause.getMessage());
    }

}
