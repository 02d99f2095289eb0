package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a parsed SELECT and hands its select list, WHERE and ORDER BY to the subclass; what the
 * subclass does not take is recorded as an issue of its clause.
 */
public abstract class BaseTranslator
{
	protected final Expression node;
	protected final ColumnSet catalog;
	protected final ArrayList<Issue> issues = new ArrayList<>();
	protected TableInfo table;
	protected List<Object> parameters;

	protected BaseTranslator(QueryContext ctx, ColumnSet catalog)
	{
		this.node = ctx.getStatement();
		this.catalog = catalog;
	}

	public void setTable(TableInfo table)
	{
		this.table = table;
	}

	public void setParameters(List<Object> parameters)
	{
		this.parameters = parameters;
	}

	/** True when an issue of the clause was recorded. */
	public boolean hasIssues(ClauseType clause)
	{
		for (Issue issue : issues)
			if (issue.getClause() == clause)
				return true;
		return false;
	}

	/** Translates the select list, the WHERE and the ORDER BY. */
	public void translate() throws ApiException
	{
		onReset();
		issues.clear();
		if (!(node instanceof SelectNode))
			return;
		SelectNode sn = (SelectNode) node;
		for (Expression column : sn.getColumns())
			if (!visitExpression(column))
				issues.add(new Issue(column, ClauseType.Select));
		buildWhere();
		for (OrderItem item : sn.getOrderBy())
			if (!addSortField(item))
				issues.add(new Issue(item.getExpression(), ClauseType.OrderBy));
	}

	/** Translates the WHERE only; the subclass records the parts it cannot take as WHERE issues. */
	public void buildWhere() throws ApiException
	{
		Expression where = (node instanceof SelectNode) ? ((SelectNode) node).getWhere() : null;
		if (where != null && !visitNode(where, new ArrayList<Sink>(), false) && !hasIssues(ClauseType.Where))
			issues.add(new Issue(where, ClauseType.Where));
	}

	protected abstract void onReset();

	public abstract boolean addSortField(OrderItem item);

	public abstract boolean visitNode(Expression node, ArrayList<Sink> lefts, boolean asMainTable) throws ApiException;

	public abstract boolean visitExpression(Expression expr);
}
