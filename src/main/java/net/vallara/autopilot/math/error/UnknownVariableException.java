/*
 * Raised during evaluation when a referenced name has no value in the map.
 */
package net.vallara.autopilot.math.error;

public class UnknownVariableException extends MathException {

    public UnknownVariableException(String name) {
        super("Miss variable(" + name + " in variableValueMap");
    }

}
