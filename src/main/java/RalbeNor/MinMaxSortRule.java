package RalbeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rewrites a query whose select list is only MIN or MAX over one column into a one-row sorted
 * subquery. Collected calls accumulate in candidates across calls to collectMinMaxSort.
 */
class MinMaxSortRule
        extends BaseSortRule {
    private static String minToken = "MIN";
    private static String maxToken = "MAX";
    private List<FunctionExpr> candidates;

    public MinMaxSortRule(PlanContext planContext, RuleSettings ruleSettings) {
        super(planContext, ruleSettings);
        this.candidates = new ArrayList<>();
    }

    /**
     * Returns true only for MIN or MAX with exactly one plain column argument, and any other
     * column makes the caller abandon the rewrite. A qualifying call is queued as a candidate only
     * when isSupported rejects its function.
     */
    private boolean collectMinMaxSort(Expr expression) throws Exception {
        FunctionDef functionDef = findFunction(expression);
        if (functionDef == null) {
            return false;
        }
        if (Strings.isEqual(functionDef.getName(), minToken) || Strings.isEqual(functionDef.getName(), maxToken)) {
            ExprList<Expr> argumentList = ((FunctionExpr) expression).getArguments();
            if (argumentList != null && argumentList.size() == 1 && argumentList.get(0) instanceof ColumnExpr) {
                if (!isSupported(functionDef)) {
                    this.candidates.add((FunctionExpr) expression);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    // Turns MIN/MAX over one column into a subquery ordered on that column and limited to one row.
    @Override
    protected SelectNode rewriteSort(PlanContext planContext)
            throws Exception {
        SelectNode selectNode = planContext.getQueryBlock().getStatement().getQuery();
        if (!(selectNode instanceof SelectQuery)) {
            return null;
        }
        // GROUP BY, HAVING or an existing LIMIT would change which rows the single sorted row
        // stands for, so any of them cancels the rewrite.
        if (selectNode.getGroupBy() != null && selectNode.getGroupBy().size() > 0) {
            return null;
        }
        if (selectNode.getHaving() != null && selectNode.getHaving().size() > 0) {
            return null;
        }
        SelectQuery selectQuery = (SelectQuery) selectNode;
        if (selectQuery.getLimit() != null) {
            return null;
        }
        ExprList<OrderByItem> orderByList = selectQuery.getOrderBy();
        // The rewrite proceeds only when there is exactly one ORDER BY item.
        if (orderByList == null || orderByList.size() != 1) {
            return null;
        }
        ColumnDescriptor descriptor = selectNode.getDescriptor();
        // Only a plain table source is rewritten: joins, subqueries, table functions and views are
        // left alone.
        if (descriptor.isJoined() || descriptor.isSubquery() || descriptor.isFunction() || descriptor.isView()) {
            return null;
        }
        Iterator<Expression> expressions = selectNode.getColumns().iterator();
        while (expressions.hasNext()) {
            Expression expression = expressions.next();
            if (!collectMinMaxSort(expression)) {
                return null;
            }
        }
        ColumnExpr primaryColumn = null;
        FunctionExpr functionExpr = null;
        ExprList<ColumnExpr> lst = null;
        // All candidates must use the same function on the same column, since the inner query can
        // sort in only one direction on one column. MIN(a), MIN(a) passes, while MIN(a), MAX(a) or
        // MIN(a), MIN(b) returns null.
        Iterator<FunctionExpr> candidateIterator = this.candidates.iterator();
        while (candidateIterator.hasNext()) {
            FunctionExpr candidateExpr = candidateIterator.next();
            ExprList<Expr> exprList = candidateExpr.getArguments();
            if (exprList == null || exprList.size() > 1) {
                return null;
            }
            Expr expr = exprList.get(0);
            if (!(expr instanceof ColumnExpr)) {
                return null;
            }
            ColumnExpr columnExpr = (ColumnExpr) expr;
            if (primaryColumn == null) {
                primaryColumn = columnExpr;
                functionExpr = candidateExpr;
            } else if (!Strings.isEqual(primaryColumn.getName(), columnExpr.getName()) ||
                    !Strings.isEqual(functionExpr.getName(), candidateExpr.getName())) {
                return null;
            }
            // Each candidate becomes a bare column that keeps the candidate's alias, so the outer
            // query can refer to it by that alias.
            ColumnExpr columnClone = new ColumnExpr((ColumnDescriptor) descriptor.clone(),
                    columnExpr.getName(), candidateExpr.getAlias());
            if (lst == null) {
                lst = new ExprList<>();
            }
            lst.add(columnClone);
        }
        // With no candidates, there is nothing to rewrite.
        if (primaryColumn == null) {
            return null;
        }
        boolean isMin = Strings.isEqual(functionExpr.getName(), minToken);

        // MIN sorts ascending and MAX sorts descending, so the first row after LIMIT 1 holds the
        // wanted value. For example, SELECT MIN(a) AS x FROM t becomes SELECT MIN(x) FROM (SELECT
        // a AS x FROM t ORDER BY a ASC LIMIT 1).
        SelectQuery innerQuery = (SelectQuery) selectNode.clone();
        innerQuery.setColumns(lst);

        ColumnExpr orderColumn = new ColumnExpr((ColumnDescriptor)
                descriptor.clone(), primaryColumn.getName());
        OrderByItem orderItem = new OrderByItem(orderColumn,
                isMin ? SortDirection.Asc : SortDirection.Desc, true, false);
        ExprList<OrderByItem> orderByItems = new ExprList<>();
        orderByItems.add(orderItem);
        innerQuery.setOrderBy(orderByItems);
        innerQuery.setLimit(new Literal(DataType.NUMBER, "1"));

        // The outer query reapplies the same aggregate to each alias. This keeps the result an
        // aggregate of one row, even when the inner query returns no rows.
        ExprList<Expr> outerColumns = new ExprList<>();
        Iterator<ColumnExpr> columnIterator = lst.iterator();
        while (columnIterator.hasNext()) {
            ColumnExpr columnExpr = columnIterator.next();
            ExprList<Expr> innerArguments = new ExprList<>();
            innerArguments.add(new ColumnExpr(columnExpr.getAlias()));
            outerColumns.add(new FunctionExpr(isMin ? minToken : maxToken, innerArguments));
        }
        // The inner query becomes the outer query's source under the original table alias.
        ColumnDescriptor newDescriptor =
                ColumnDescriptor.builder(innerQuery).withAlias(descriptor.getAlias()).build();
        SelectQuery resultQuery = new SelectQuery(selectNode.getContext());
        resultQuery.setDescriptor(newDescriptor);
        resultQuery.setColumns(outerColumns);
        return resultQuery;
    }

    /**
     * A partial pushdown proceeds only if the sort planner can still sort what was pushed down. No
     * pushdown gives up, and every other level goes straight to the base planner.
     */
    @Override
    protected PlanResult planWithSort(PlanBuilder planBuilder, PlanContext planContext, boolean strict)
            throws Exception {
        QueryBlock queryBlock = planContext.getQueryBlock();
        PushdownResult pushdownResult = planBuilder.pushdown(planContext);
        switch (pushdownResult.getLevel()) {
            case Partial:
                SortTracker sortTracker = PlanUtils.getSortTracker(planContext);
                SortPlanner sortPlanner = new SortPlanner(queryBlock.getStatement(),
                        planBuilder.getConnection(), planBuilder.getOptions(), sortTracker);
                sortPlanner.apply(pushdownResult, false);
                sortTracker.update(pushdownResult, sortPlanner.getResult());
                if (!sortPlanner.canSort(false)) {
                    return null;
                }
                break;
            case None:
                return null;
        }
        return super.planWithSort(planBuilder, planContext, strict);
    }
}
