/*
 * Checked base type for the math errors; its protected constructor lets subclasses supply the
 * message.
 */
package net.vallara.autopilot.math.error;

public class MathException extends Exception {

    protected MathException(String message) {
        super(message);
    }
}
