/*
 * Rewrites a query whose select list holds only MIN or MAX calls into a one-row sorted subquery
 * wrapped by an outer MIN or MAX, and decides whether that sort can be planned. collectMinMaxSort
 * checks each select expression and fills the candidates list, which rewriteSort then reads to
 * build the inner and outer queries. planWithSort checks how much of the query can be pushed down
 * before handing over to the base rule's planning.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MinMaxSortRule
        extends BaseSortRule {
    private static String minToken = "MIN";
    private static String maxToken = "MAX";
    /**
     * MIN and MAX calls gathered by collectMinMaxSort, which rewriteSort turns into inner-query
     * columns.
     */
    private List<FunctionNode> candidates;

    public MinMaxSortRule(PlanContext planContext, QueryOptions ruleSettings) {
        super(planContext, ruleSettings);
        this.candidates = new ArrayList<>();
    }

    /**
     * Returns true only for MIN or MAX with exactly one argument that is a ColumnNode. Any other
     * expression returns false, including one with no known function, and that makes rewriteSort
     * give up. A valid call is added to candidates only when isSupported is false for its
     * function.
     */
    private boolean collectMinMaxSort(Expression expression) throws Exception {
        FunctionInfo functionDef = findFunction(expression);
        if (functionDef == null) {
            return false;
        }
        if (StringUtil.areEqual(functionDef.getName(), minToken) || StringUtil.areEqual(functionDef.getName(), maxToken)) {
            NodeList<Expression> argumentList = ((FunctionNode) expression).getArguments();
            if (argumentList != null && argumentList.size() == 1 && argumentList.get(0) instanceof ColumnNode) {
                if (!isSupported(functionDef)) {
                    this.candidates.add((FunctionNode) expression);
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
        // Each early null below means the query has a shape this rule does not rewrite: grouping,
        // HAVING, an existing limit, anything other than one ORDER BY item, or a joined, derived,
        // function or view source.
        SelectNode selectNode = planContext.getQueryBlock().getStatement().getQuery();
        if (!(selectNode instanceof SelectNode)) {
            return null;
        }
        if (selectNode.getGroupByItems() != null && selectNode.getGroupByItems().size() > 0) {
            return null;
        }
        if (selectNode.getHaving() != null) {
            return null;
        }
        if (selectNode.getLimitNode() != null) {
            return null;
        }
        NodeList<OrderItem> orderByList = selectNode.getOrderBy();
        if (orderByList == null || orderByList.size() != 1) {
            return null;
        }
        ColumnDescriptor descriptor = selectNode.getDescriptor();
        if (descriptor.isJoined() || descriptor.isDerived() || descriptor.isFunction() || descriptor.isView()) {
            return null;
        }
        // Every select column must pass collectMinMaxSort, so one plain column or any other
        // function in the list cancels the rewrite.
        Iterator<Expression> expressions = selectNode.getColumns().iterator();
        while (expressions.hasNext()) {
            Expression expression = expressions.next();
            if (!collectMinMaxSort(expression)) {
                return null;
            }
        }
        ColumnNode primaryColumn = null;
        FunctionNode functionExpr = null;
        NodeList<ColumnNode> lst = null;
        Iterator<FunctionNode> candidateIterator = this.candidates.iterator();
        while (candidateIterator.hasNext()) {
            FunctionNode candidateExpr = candidateIterator.next();
            NodeList<Expression> exprList = candidateExpr.getArguments();
            if (exprList == null || exprList.size() > 1) {
                return null;
            }
            Expression expr = exprList.get(0);
            if (!(expr instanceof ColumnNode)) {
                return null;
            }
            ColumnNode columnExpr = (ColumnNode) expr;
            // All candidates must share the first one's column name and function name. MIN(a) AS x
            // together with MIN(a) AS y passes, while MIN(a) with MAX(a), or MIN(a) with MIN(b),
            // returns null.
            if (primaryColumn == null) {
                primaryColumn = columnExpr;
                functionExpr = candidateExpr;
            } else if (!StringUtil.areEqual(primaryColumn.getName(), columnExpr.getName()) ||
                    !StringUtil.areEqual(functionExpr.getName(), candidateExpr.getName())) {
                return null;
            }
            // Each candidate becomes an inner-query column on a copy of the source descriptor,
            // carrying the call's alias.
            ColumnNode columnClone = new ColumnNode((ColumnDescriptor) descriptor.clone(),
                    columnExpr.getName(), candidateExpr.getAlias());
            if (lst == null) {
                lst = new NodeList<>();
            }
            lst.add(columnClone);
        }
        // No candidates means there is nothing to rewrite, and this check also keeps functionExpr
        // and lst from being used while null.
        if (primaryColumn == null) {
            return null;
        }
        boolean isMin = StringUtil.areEqual(functionExpr.getName(), minToken);

        SelectNode innerQuery = (SelectNode) selectNode.clone();
        innerQuery.setColumns(lst);

        ColumnNode orderColumn = new ColumnNode((ColumnDescriptor)
                descriptor.clone(), primaryColumn.getName());
        // Ascending order puts the smallest value first for MIN, and descending order puts the
        // largest first for MAX, so the one-row limit keeps exactly the wanted value.
        OrderItem orderItem = new OrderItem(orderColumn,
                isMin ? SortDirection.Asc : SortDirection.Desc);
        NodeList<OrderItem> orderByItems = new NodeList<>();
        orderByItems.add(orderItem);
        innerQuery.setOrderBy(orderByItems);
        innerQuery.setLimit(new ValueNode(new Literal(DataType.NUMBER, "1")));
        // MIN and MAX ignore NULLs, so the inner query leaves out rows whose column is NULL or
        // blank, as the translator's NOT_EQUAL "" bound does for MIN over a date.
        Expression bound = new ComparisonNode(new ColumnNode((ColumnDescriptor) descriptor.clone(),
                primaryColumn.getName()), CompareOp.NOT_EQUAL, new ValueNode(new Literal(DataType.VARCHAR, "")));
        innerQuery.setWhere(innerQuery.getWhere() == null ? bound
                : new BinaryNode(innerQuery.getWhere(), LogicalOperator.And, bound));

        // The outer query applies the same function again to each inner alias. For SELECT MIN(a)
        // AS x, the result is MIN over x of the single inner row.
        NodeList<Expression> outerColumns = new NodeList<>();
        Iterator<ColumnNode> columnIterator = lst.iterator();
        while (columnIterator.hasNext()) {
            ColumnNode columnExpr = columnIterator.next();
            NodeList<Expression> innerArguments = new NodeList<>();
            innerArguments.add(new ColumnNode(columnExpr.getAlias()));
            outerColumns.add(new FunctionNode(isMin ? minToken : maxToken, innerArguments));
        }
        // The outer query reads from the inner query under the original source's alias.
        ColumnDescriptor newDescriptor =
                ColumnDescriptor.builder(innerQuery).withAlias(descriptor.getAlias()).build();
        SelectNode resultQuery = new SelectNode(selectNode.getContext());
        resultQuery.setDescriptor(newDescriptor);
        resultQuery.setColumns(outerColumns);
        return resultQuery;
    }

    @Override
    protected PlanResult planWithSort(PlanBuilder planBuilder, PlanContext planContext, boolean strict)
            throws Exception {
        QueryBlock queryBlock = planContext.getQueryBlock();
        PushdownResult pushdownResult = planBuilder.pushdown(planContext);
        // Partial pushdown goes on only if the sort planner can still sort after applying it. No
        // pushdown returns null, and any other level goes straight to the base planning.
        switch (pushdownResult.getLevel()) {
            case Partial:
                SortTracker sortTracker = PlanUtils.getSortTracker(planContext);
                SortPlanner sortPlanner = new SortPlanner(queryBlock.getStatement(),
                        planBuilder.getConnection(), planBuilder.getOptions(), sortTracker);
                sortPlanner.apply(pushdownResult, false);
                sortTracker.update(pushdownResult, sortPlanner.isSortPushed());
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
