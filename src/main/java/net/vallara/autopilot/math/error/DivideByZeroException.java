/*
 * Thrown by NumberConstant.applyOperator when a division's right operand equals zero.
 */
package net.vallara.autopilot.math.error;

public class DivideByZeroException extends MathException {

    public DivideByZeroException() {
        super("Divide 0 or power(0, negative)");
    }

}
