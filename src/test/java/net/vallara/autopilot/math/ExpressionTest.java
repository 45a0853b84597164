package net.vallara.autopilot.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathFormatException;
import net.vallara.autopilot.math.error.UnknownVariableException;
import net.vallara.autopilot.math.tree.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionTest {

    private static Map<String, Double> vars(Object... pairs) {
        Map<String, Double> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
        }
        return map;
    }

    @Test
    public void evaluatesExpressionWithVariables() throws Exception {
        Expression expression = Expression.parse("-a + b * (c - 1) / 4 - floor(d)");
        assertEquals(6.0, expression.evaluate(vars("a", 2, "b", 5, "c", 9, "d", 2.7)), 1e-9);
    }

    @Test
    public void precedenceAndLeftAssociativity() throws Exception {
        assertEquals(5.0, Expression.parse("8 - 2 - 1").evaluate(vars()), 1e-9);
        assertEquals(7.0, Expression.parse("1 + 2 * 3").evaluate(vars()), 1e-9);
        assertEquals(2.0, Expression.parse("16 / 4 / 2").evaluate(vars()), 1e-9);
        assertEquals(-6.0, Expression.parse("--x * -3").evaluate(vars("x", 2)), 1e-9);
    }

    @Test
    public void unknownVariableIsAnError() throws Exception {
        Expression expression = Expression.parse("level * 2 + bonus");
        assertThrows(UnknownVariableException.class, () -> expression.evaluate(vars("level", 3)));
    }

    @Test
    public void divisionByZeroIsAnError() throws Exception {
        Expression expression = Expression.parse("x / (y - 2)");
        assertThrows(DivideByZeroException.class, () -> expression.evaluate(vars("x", 1, "y", 2)));
        assertThrows(DivideByZeroException.class, () -> Expression.parse("1 / (3 - 3)"));
    }

    @Test
    public void malformedExpressionsAreRejected() {
        for (String source : new String[]{"", "1 +", "1 2", "max(1)", "(1 + 2"}) {
            assertThrows(source, MathFormatException.class, () -> Expression.parse(source));
        }
    }
}
