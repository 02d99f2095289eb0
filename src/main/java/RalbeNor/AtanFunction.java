/*
 * Evaluates ATAN on one argument: a null argument gives null; otherwise the argument is converted
 * to double and the radian result of Math.atan is wrapped by toValue.
 */
package RalbeNor;

import java.sql.Types;

/**
 * ATAN(number): arc tangent of the argument.
 */
public class AtanFunction extends FunctionInfo {

	public AtanFunction() {
		super("ATAN", Types.DOUBLE, 1, 1);
    }

	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
        checkArguments(arguments);

        if (isNull(arguments[0])) {
            return null;
        }

        return toValue(Math.atan(NumberConverter.toDouble(arguments[0], 0.0)));
    }

}
