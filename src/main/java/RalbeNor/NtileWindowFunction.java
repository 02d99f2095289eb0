/*
 * Implements the NTILE window function. validate checks the call's window, modifier, distinct use
 * and argument kind. getAccumulator supplies a per-row NtileAccumulator. bindArgument checks the
 * bucket count and hands it, with the window's order and partition items, to that accumulator.
 */
package RalbeNor;

import java.sql.Types;

public class NtileWindowFunction extends WindowFunctionBase {
    
    public NtileWindowFunction(QueryOptimizer optimizer, ExecutionContext context,
            ExpressionBinder binder) {
        super(optimizer, context, binder);
    }

    @Override
    protected WindowAccumulator getAccumulator(Row group, int row, boolean stat) {
        // A row index past the group's stored values gets a fresh accumulator seeded with 1.
        // Otherwise the value already stored at that index is reused.
        if(group.size() <= row) {
            return new NtileAccumulator(1L);
        }
        return (WindowAccumulator) group.getValue(row);
    }

    @Override
    public void validate(String name, Expression argument, Expression argumentNode,
            Expression window, boolean hasModifier) throws Exception {
        if(window == null) {
            checkWindow(name);
        }
        if(hasModifier) {
            checkModifier(name);
        }
        if(getWindowClause().hasDistinct()) {
            checkDistinct(name);
        }
        // The argument must be an OuterScopeExpression or standalone. If neither holds, error
        // 393217 is raised.
        if(!(argument instanceof OuterScopeExpression) && !argument.isStandalone()) {
            throw SqlErrors.wrap(new SqlError(
                    393217,
                    "Only an outer scope or standalone expressions and sub-queries "
                            + "are allowed in the function 'NTILE'"));
        }
    }

    @Override
    protected TypedValue bindArgument(WindowAccumulator result, TypedValue seed)
            throws Exception {
        int type = seed.getType();
        long val;
        // Only INTEGER and BIGINT seeds are accepted. An Integer is widened to long, so a seed of
        // 5 or 5L both give val 5.
        if(type == Types.INTEGER
                || type == Types.BIGINT) {
            val = type == Types.INTEGER ? (Integer) seed.getObject() : (Long) seed.getObject();
        } else {
            throw SqlErrors.wrap(new SqlError(393217,
                    "Only constant integer value is allowed in the 'NTILE' argument."));
        }
        // Zero and negative counts are rejected with the same code 393217 used by the other
        // argument checks.
        if(val <= 0) {
            throw SqlErrors.wrap(new SqlError(393217,
                    "Function 'NTILE' takes only positive integer values"));
        }

        WindowClause windowClause = getWindowClause();
        ((NtileAccumulator) result).configure(val, windowClause.getOrderItems(), windowClause.getPartitionItems());

        // The configured accumulator itself is returned as the bound value.
        return result;
    }
}
