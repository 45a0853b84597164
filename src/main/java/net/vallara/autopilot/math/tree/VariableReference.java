/*
 * Looks the stored name up in the variable map at evaluation time. A missing key, or a key mapped
 * to null, throws UnknownVariableException instead of unboxing null.
 */
package net.vallara.autopilot.math.tree;

import androidx.annotation.NonNull;

import net.vallara.autopilot.math.error.UnknownVariableException;

import java.util.Map;

/**
 * The reference to a variable
 */

public class VariableReference extends Expression {
    private String name;

    public VariableReference(String name) {
        this.name = name;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws UnknownVariableException {
        Double doubleValue = variableValueMap.get(name);
        if (doubleValue == null) {
            throw new UnknownVariableException(name);
        }
        return doubleValue;
    }
}
