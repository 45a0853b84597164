/*
 * Lists the four binary operators with their precedence (multiply and divide 2, plus and minus 1)
 * and associativity. All use associativity 1, which comparePrecedence treats as left-associative.
 */
package net.vallara.autopilot.math.tree;

/**
 * The operators
 */

public enum Operator {
    PLUS(1, 1),
    MINUS(1, 1),
    MULTIPLY(2, 1),
    DIVIDE(2, 1);

    private final int precedence;
    private final int associativity;

    Operator(int precedence, int associativity) {
        this.precedence = precedence;
        this.associativity = associativity;
    }

    public int getPrecedence() {
        return precedence;
    }

    public int getAssociativity() {
        return associativity;
    }
}
