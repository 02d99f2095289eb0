package RalbeNor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.IntersectOp;

/**
 * The client-side query engine: what the data service cannot run, since it reads one table at
 * a time. It joins tables over one fetch per table (outer joins pruned by JoinPruningVisitor),
 * intersects two selects (ResultDedupIterator), computes NTILE windows (WindowStage,
 * NtileWindowFunction), and runs the MIN/MAX rewrite of MinMaxSortRule. Each part it sends to
 * the data service runs as a single-table SELECT through QueryExecutor. It also holds the WHERE
 * analysis (FilterCondition) that answers a false WHERE without fetching, and the row limits
 * (LimitedCursor) and batched delivery (BatchFetchCursor) of a result.
 */
public class QueryEngine
{
	private final ServerConnection connection;
	private final JdeStatement statement;
	private final QueryOptions options;
	private final EvalContext ctx;

	public QueryEngine(ServerConnection connection, JdeStatement statement, QueryOptions options, EvalContext ctx)
	{
		this.connection = connection;
		this.statement = statement;
		this.options = options;
		this.ctx = ctx;
	}

	/** A result computed by the engine: labels, types and rows. */
	static final class Result
	{
		final List<String> labels = new ArrayList<>();
		final List<Integer> types = new ArrayList<>();
		final List<Object[]> rows = new ArrayList<>();
	}

	/** Runs the statement when it needs the engine (JOIN, INTERSECT, a window, the MIN/MAX rewrite); null otherwise. */
	Result execute(String sql, List<Object> parameters) throws Exception
	{
		Statement st;
		try
		{
			st = CCJSqlParserUtil.parse(sql);
		}
		catch (JSQLParserException e)
		{
			return null;
		}
		Result result = null;
		if (st instanceof SetOperationList)
			result = intersect((SetOperationList) st, parameters);
		else if (st instanceof PlainSelect && ((PlainSelect) st).getJoins() != null && !((PlainSelect) st).getJoins().isEmpty())
			result = join((PlainSelect) st, parameters);
		else if (st instanceof PlainSelect && hasWindow((PlainSelect) st))
			result = window((PlainSelect) st, parameters);
		else if (st instanceof PlainSelect)
			result = minMax(sql, parameters);
		return result;
	}

	// ---- single-table parts ----

	/** Runs a single-table SELECT through the data-service path and reads all its rows (MaxRows bounds the engine's result). */
	private Result run(String sql, List<Object> parameters) throws Exception
	{
		return read(new QueryExecutor(connection, -1).executeQuery(statement, sql, parameters));
	}

	private Result run(SelectNode select, List<Object> parameters) throws Exception
	{
		return read(new QueryExecutor(connection, -1).executeSelect(statement, select, parameters));
	}

	private static Result read(ResultSet rs) throws SQLException
	{
		Result r = new Result();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			r.labels.add(md.getColumnLabel(i));
			r.types.add(md.getColumnType(i));
		}
		while (rs.next())
		{
			Object[] values = new Object[r.labels.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = rs.getObject(i + 1);
			r.rows.add(values);
		}
		return r;
	}

	/** The parameters of the next part of a statement, taken from the front of the list. */
	private static List<Object> take(List<Object> parameters, int[] used, String sql) throws SQLException
	{
		if (parameters == null)
			return null;
		int n = QueryParser.countParameters(sql);
		List<Object> part = new ArrayList<>(parameters.subList(used[0], used[0] + n));
		used[0] += n;
		return part;
	}

	// ---- INTERSECT ----

	private Result intersect(SetOperationList list, List<Object> parameters) throws Exception
	{
		for (SetOperation op : list.getOperations())
			if (!(op instanceof IntersectOp))
				return null;
		int[] used = {0};
		Result result = null;
		for (net.sf.jsqlparser.statement.select.Select part : list.getSelects())
		{
			String sql = part.toString();
			Result next = run(sql, take(parameters, used, sql));
			if (result == null)
			{
				result = next;
				continue;
			}
			String[] names = result.labels.toArray(new String[0]);
			RowDataAccessor accessor = reader -> new Row(names, ((ListCursor) reader).currentRow());
			ResultDedupIterator it = new ResultDedupIterator(null, accessor, this, options, null, false, new ExpressionBinder());
			it.resetFrom(cursor(result));
			it.follow(cursor(next));
			List<Object[]> rows = new ArrayList<>();
			for (Row row = it.next(); row != null; row = it.next())
				rows.add(row.getValues());
			result.rows.clear();
			result.rows.addAll(rows);
		}
		limitRows(result, 0, -1);
		return result;
	}

	private static ListCursor cursor(Result r)
	{
		return new ListCursor(columns(r.labels, r.types), r.rows, 0);
	}

	private static ExecutionContext[] columns(List<String> labels, List<Integer> types)
	{
		ExecutionContext[] columns = new ExecutionContext[labels.size()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ExecutionContext(labels.get(i), types.get(i), false);
		return columns;
	}

	// ---- JOIN ----

	/** One FROM source: its table, the qualifier its columns use, and its fetched rows. */
	private static final class Source
	{
		final String table;
		final String qualifier;
		Result rows;

		Source(Table t)
		{
			table = (t.getSchemaName() != null ? t.getSchemaName() + "." : "") + t.getName();
			qualifier = t.getAlias() != null ? t.getAlias().getName() : t.getName();
		}
	}

	/** A planned join: its sources, the query over the joined rows, and the pruned FROM tree. */
	static final class JoinPlan
	{
		final List<Source> sources = new ArrayList<>();
		final Map<String, Source> byQualifier = new HashMap<>();
		final List<Expression> conditions = new ArrayList<>();
		SelectNode select;
		ColumnDescriptor tree;
	}

	/**
	 * Plans a join: each joined source carries the join to the sources before it, a RIGHT join
	 * turned around so that the node carrying the join is always its NULL side; then
	 * JoinPruningVisitor makes a join INNER where the WHERE rejects NULLs of that side.
	 */
	static JoinPlan planJoin(PlainSelect ps, List<Object> parameters) throws Exception
	{
		JoinPlan plan = new JoinPlan();
		if (!(ps.getFromItem() instanceof Table))
			return null;
		plan.sources.add(new Source((Table) ps.getFromItem()));
		for (Join j : ps.getJoins())
		{
			if (!(j.getFromItem() instanceof Table) || j.isNatural() || !j.getUsingColumns().isEmpty())
				throw new SQLFeatureNotSupportedException("Only joins of tables with ON are supported: " + j, "0A000");
			plan.sources.add(new Source((Table) j.getFromItem()));
		}
		Map<String, String> paths = new HashMap<>();
		for (Source s : plan.sources)
		{
			plan.byQualifier.put(s.qualifier.toUpperCase(), s);
			paths.put(s.qualifier.toUpperCase(), s.qualifier);
		}
		qualifyColumns(ps);
		// The ON conditions and the query over the joined rows, parsed as one-table statements.
		List<Expression> conditions = plan.conditions;
		for (Join j : ps.getJoins())
			conditions.add(j.getOnExpressions().isEmpty() ? null
				: QueryParser.parse("SELECT 1 FROM joined WHERE " + j.getOnExpressions().iterator().next(), null).getWhere());
		PlainSelect outer = (PlainSelect) CCJSqlParserUtil.parse(ps.toString());
		outer.setJoins(null);
		outer.setFromItem(new Table("joined"));
		plan.select = QueryParser.parse(outer.toString(), parameters);
		ColumnDescriptor tree = new ColumnDescriptor(plan.sources.get(0).qualifier, null, null, null);
		for (int i = 1; i < plan.sources.size(); i++)
		{
			Join j = ps.getJoins().get(i - 1);
			String name = plan.sources.get(i).qualifier;
			JoinType type = j.isRight() ? JoinType.RIGHT : j.isFull() ? JoinType.FULL : j.isLeft() ? JoinType.LEFT : JoinType.INNER;
			tree = type == JoinType.RIGHT
				? new ColumnDescriptor(null, null, tree, new JoinClause(JoinType.LEFT, new ColumnDescriptor(name), conditions.get(i - 1), null, null))
				: new ColumnDescriptor(name, null, null, new JoinClause(type, tree, conditions.get(i - 1), null, null));
		}
		plan.tree = new JoinPruningVisitor(new WhereClauseColumns(plan.select.getWhere(), paths)).apply(tree);
		return plan;
	}

	/** Joins over one fetch per table, then WHERE, select list, ORDER BY and LIMIT over the joined rows. */
	private Result join(PlainSelect ps, List<Object> parameters) throws Exception
	{
		JoinPlan plan = planJoin(ps, parameters);
		if (plan == null)
			return null;
		for (Source s : plan.sources)
		{
			s.rows = run("SELECT * FROM " + s.table, null);
			for (int i = 0; i < s.rows.labels.size(); i++)
				s.rows.labels.set(i, s.qualifier + Row.QUALIFIER + s.rows.labels.get(i));
		}
		List<Expression> named = new ArrayList<>(plan.conditions);
		named.addAll(plan.select.getColumns());
		named.add(plan.select.getWhere());
		checkColumns(named, plan);
		return project(plan.select, joinRows(plan.tree, plan.byQualifier), plan.sources);
	}

	/** Fails as a one-table query does for a column of ON, WHERE or the select list that its table (the FROM table when unqualified) lacks. */
	private static void checkColumns(List<Expression> nodes, JoinPlan plan) throws ApiException
	{
		List<ColumnNode> columns = new ArrayList<>();
		QueryExecutor.collectColumns(nodes, columns);
		List<String> labels = new ArrayList<>();
		for (Source s : plan.sources)
			labels.addAll(s.rows.labels);
		String[] names = labels.toArray(new String[0]);
		for (ColumnNode c : columns)
			if (Row.indexOf(names, c.getName()) < 0)
			{
				int q = c.getName().indexOf(Row.QUALIFIER);
				Source s = q < 0 ? null : plan.byQualifier.get(c.getName().substring(0, q).toUpperCase());
				throw new ApiException("Column '" + c.getName().substring(q + 1) + "' not found in table '"
					+ (s == null ? plan.sources.get(0) : s).table + "'.");
			}
	}

	/** Names each qualified column `qualifier$column` so that the one-table parser keeps the qualifier. */
	private static void qualifyColumns(PlainSelect ps)
	{
		ExpressionVisitorAdapter<Void> qualify = new ExpressionVisitorAdapter<>()
		{
			@Override
			public <S> Void visit(Column column, S context)
			{
				if (column.getTable() != null && column.getTable().getName() != null)
				{
					column.setColumnName("\"" + column.getTable().getName() + Row.QUALIFIER + column.getColumnName().replace("\"", "") + "\"");
					column.setTable(null);
				}
				return null;
			}
		};
		for (SelectItem<?> item : ps.getSelectItems())
			item.getExpression().accept(qualify, null);
		if (ps.getWhere() != null)
			ps.getWhere().accept(qualify, null);
		for (Join j : ps.getJoins())
			for (net.sf.jsqlparser.expression.Expression on : j.getOnExpressions())
				on.accept(qualify, null);
		if (ps.getOrderByElements() != null)
			for (OrderByElement o : ps.getOrderByElements())
				o.getExpression().accept(qualify, null);
	}

	/** The rows of a FROM node: the node's source joined to its joined table. */
	private List<Row> joinRows(ColumnDescriptor node, Map<String, Source> sources) throws Exception
	{
		List<Row> own;
		if (node.hasTable())
			own = joinRows(node.getTable(), sources);
		else
		{
			Result r = sources.get(node.getName().toUpperCase()).rows;
			own = new ArrayList<>();
			for (Object[] v : r.rows)
				own.add(new Row(r.labels.toArray(new String[0]), v));
		}
		JoinClause join = node.getJoin();
		if (join == null)
			return own;
		List<Row> preserved = joinRows(join.getJoinedTable(), sources);
		JoinType type = join.getJoinType();
		List<Row> out = new ArrayList<>();
		boolean[] matchedOwn = new boolean[own.size()];
		String[] ownNames = own.isEmpty() ? namesOf(node, sources) : own.get(0).getNames();
		String[] leftNames = preserved.isEmpty() ? namesOf(join.getJoinedTable(), sources) : preserved.get(0).getNames();
		for (Row left : preserved)
		{
			boolean matched = false;
			for (int i = 0; i < own.size(); i++)
			{
				Row joined = concat(left, own.get(i));
				if (join.getCondition() == null || Boolean.TRUE.equals(ComparisonNode.toBoolean(join.getCondition().evaluate(ctx, joined))))
				{
					out.add(joined);
					matched = matchedOwn[i] = true;
				}
			}
			if (!matched && type != JoinType.INNER)
				out.add(concat(left, new Row(ownNames, new Object[ownNames.length])));
		}
		if (type == JoinType.FULL)
			for (int i = 0; i < own.size(); i++)
				if (!matchedOwn[i])
					out.add(concat(new Row(leftNames, new Object[leftNames.length]), own.get(i)));
		return out;
	}

	private static String[] namesOf(ColumnDescriptor node, Map<String, Source> sources)
	{
		List<String> names = new ArrayList<>();
		if (node.hasTable())
			names.addAll(Arrays.asList(namesOf(node.getTable(), sources)));
		else
			names.addAll(sources.get(node.getName().toUpperCase()).rows.labels);
		if (node.getJoin() != null)
			names.addAll(0, Arrays.asList(namesOf(node.getJoin().getJoinedTable(), sources)));
		return names.toArray(new String[0]);
	}

	private static Row concat(Row a, Row b)
	{
		String[] names = Arrays.copyOf(a.getNames(), a.size() + b.size());
		Object[] values = Arrays.copyOf(a.getValues(), a.size() + b.size());
		System.arraycopy(b.getNames(), 0, names, a.size(), b.size());
		System.arraycopy(b.getValues(), 0, values, a.size(), b.size());
		return new Row(names, values);
	}

	/** WHERE, select list, ORDER BY and LIMIT/OFFSET of a query over joined rows. */
	private Result project(SelectNode select, List<Row> rows, List<Source> sources) throws Exception
	{
		Result r = new Result();
		List<Row> kept = new ArrayList<>();
		for (Row row : rows)
			if (select.getWhere() == null || Boolean.TRUE.equals(ComparisonNode.toBoolean(select.getWhere().evaluate(ctx, row))))
				kept.add(row);
		kept = sortRows(kept, select.getOrderBy(), ctx);
		List<Expression> items = new ArrayList<>();
		for (Expression e : select.getColumns())
		{
			if (e instanceof WildcardNode)
				for (Source s : sources)
					for (int i = 0; i < s.rows.labels.size(); i++)
					{
						items.add(new ColumnNode(s.rows.labels.get(i)));
						r.labels.add(s.rows.labels.get(i).substring(s.qualifier.length() + 1));
						r.types.add(s.rows.types.get(i));
					}
			else
			{
				items.add(e);
				r.labels.add(e.getLabel().substring(e.getLabel().lastIndexOf(Row.QUALIFIER) + 1));
				r.types.add(null);
			}
		}
		for (Row row : kept)
			r.rows.add(Expression.evaluateAll(items, ctx, row));
		fillTypes(r);
		limitRows(r, select.getOffset(), select.getRowCount());
		return r;
	}

	/** Types not known from a source column are those of the first value, else VARCHAR. */
	private static void fillTypes(Result r)
	{
		for (int i = 0; i < r.types.size(); i++)
			if (r.types.get(i) == null)
			{
				int type = Types.VARCHAR;
				for (Object[] row : r.rows)
					if (row[i] != null)
					{
						type = DataType.ofValue(row[i]).sqlType;
						break;
					}
				r.types.set(i, type == DataType.UNKNOWN_TYPE ? Types.VARCHAR : type);
			}
	}

	// ---- NTILE windows ----

	/** Whether a select item is a window call, or NTILE without OVER, which window() refuses. */
	private static boolean hasWindow(PlainSelect ps)
	{
		for (SelectItem<?> item : ps.getSelectItems())
			if (item.getExpression() instanceof AnalyticExpression || isNtile(item.getExpression()))
				return true;
		return false;
	}

	private static boolean isNtile(net.sf.jsqlparser.expression.Expression e)
	{
		return e instanceof Function && "NTILE".equalsIgnoreCase(((Function) e).getName());
	}

	private Result window(PlainSelect ps, List<Object> parameters) throws Exception
	{
		if (!(ps.getFromItem() instanceof Table))
			return null;
		List<net.sf.jsqlparser.expression.Expression> originals = new ArrayList<>();
		for (SelectItem<?> item : ps.getSelectItems())
		{
			originals.add(item.getExpression());
			if (isNtile(item.getExpression()))
				new NtileWindowFunction(null, null, new ExpressionBinder()).validate("NTILE", null, null, null, false);
		}
		// The rows: all columns of the rows the WHERE selects.
		PlainSelect base = (PlainSelect) CCJSqlParserUtil.parse(ps.toString());
		base.setSelectItems(List.of(SelectItem.from(new AllColumns())));
		base.setOrderByElements(null);
		base.setLimit(null);
		base.setOffset(null);
		int[] used = {0};
		Result input = run(base.toString(), take(parameters, used, base.toString()));
		String[] names = input.labels.toArray(new String[0]);

		// The select list with each window call as NULL, parsed as one-table items.
		List<WindowRow[]> windows = new ArrayList<>();
		for (int k = 0; k < originals.size(); k++)
		{
			if (!(originals.get(k) instanceof AnalyticExpression))
				continue;
			AnalyticExpression a = (AnalyticExpression) originals.get(k);
			windows.add(computeWindow(a, input, names));
			((SelectItem) ps.getSelectItems().get(k)).setExpression(new net.sf.jsqlparser.expression.NullValue());
			if (ps.getSelectItems().get(k).getAlias() == null)
				ps.getSelectItems().get(k).setAlias(new net.sf.jsqlparser.expression.Alias(a.getName()));
		}
		SelectNode select = QueryParser.parse(ps.toString(), parameters);
		Result r = new Result();
		List<Expression> items = new ArrayList<>();
		for (Expression e : select.getColumns())
			if (e instanceof WildcardNode)
				for (int i = 0; i < names.length; i++)
				{
					items.add(new ColumnNode(names[i]));
					r.labels.add(names[i]);
					r.types.add(input.types.get(i));
				}
			else
			{
				items.add(e);
				r.labels.add(e.getLabel());
				int i = e instanceof ColumnNode ? Row.indexOf(names, e.getName()) : -1;
				r.types.add(i >= 0 ? input.types.get(i) : null);
			}
		List<Row> rows = new ArrayList<>();
		String[] all = Arrays.copyOf(names, names.length + items.size());
		for (int i = 0; i < items.size(); i++)
			all[names.length + i] = r.labels.get(i);
		for (int n = 0; n < input.rows.size(); n++)
		{
			Row row = new Row(names, input.rows.get(n));
			Object[] values = Arrays.copyOf(row.getValues(), all.length);
			int w = 0;
			for (int i = 0; i < items.size(); i++)
			{
				int k = select.getColumns().indexOf(items.get(i));
				boolean isWindow = k >= 0 && k < originals.size() && originals.get(k) instanceof AnalyticExpression;
				if (isWindow)
					r.types.set(i, Types.BIGINT);
				values[names.length + i] = isWindow ? windows.get(w++)[n].getWindowValue() : items.get(i).evaluate(ctx, row);
			}
			rows.add(new Row(all, values));
		}
		rows = sortRows(rows, select.getOrderBy(), ctx);
		for (Row row : rows)
			r.rows.add(Arrays.copyOfRange(row.getValues(), names.length, all.length));
		fillTypes(r);
		limitRows(r, select.getOffset(), select.getRowCount());
		return r;
	}

	/** The window row of each input row (in input order), holding the function's value. */
	private WindowRow[] computeWindow(AnalyticExpression a, Result input, String[] names) throws Exception
	{
		if (!"NTILE".equalsIgnoreCase(a.getName()))
			throw new SQLFeatureNotSupportedException("The window function " + a.getName() + " is not supported.", "0A000");
		StringBuilder sql = new StringBuilder("SELECT ").append(a.getExpression() == null ? "NULL" : a.getExpression());
		if (a.getPartitionExpressionList() != null)
			for (Object p : a.getPartitionExpressionList())
				sql.append(", ").append(p);
		sql.append(" FROM w");
		if (a.getOrderByElements() != null)
			sql.append(" ORDER BY ").append(a.getOrderByElements().stream().map(Object::toString).reduce((x, y) -> x + ", " + y).get());
		SelectNode parts = QueryParser.parse(sql.toString(), null);
		Expression argument = parts.getColumns().get(0);
		NodeList<Expression> partition = new NodeList<>(parts.getColumns().subList(1, parts.getColumns().size()));
		WindowClause clause = new WindowClause(partition, parts.getOrderBy(), a.isDistinct(), null, null);
		NtileWindowFunction fn = new NtileWindowFunction(null, null, new ExpressionBinder());
		fn.setWindowClause(clause);
		fn.validate("NTILE", argument, argument, clause, a.isIgnoreNulls() || a.getKeep() != null);
		DataType type = argument.getDataType(ctx);
		TypedValue seed = new TypedValue(type.sqlType, ctx.getConverter().convert(argument.evaluate(ctx, null), type.sqlType, 0, null));
		WindowStage stage = new WindowStage(new WindowTable(), null, clause, false);
		WindowRow[] rows = new WindowRow[input.rows.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = stage.add(new Row(names, input.rows.get(i)), ctx);
		fn.compute(stage.getTable(), seed, ctx);
		return rows;
	}

	// ---- MIN/MAX rewrite ----

	/**
	 * A select list of MIN or MAX over one column with one ORDER BY item becomes the one-row
	 * sorted subquery MinMaxSortRule builds, when the data service cannot aggregate that column.
	 */
	private Result minMax(String sql, List<Object> parameters) throws Exception
	{
		SelectNode select = QueryParser.parse(sql, parameters);
		if (select.getTableName() == null || select.getOrderBy().size() != 1 || select.getColumns().isEmpty())
			return null;
		for (Expression e : select.getColumns())
			if (!(e instanceof FunctionNode))
				return null;
		TableInfo table = QueryExecutor.tableOf(connection, select);
		ColumnSet tableColumns = QueryExecutor.columnsOf(connection, table);
		FilterTranslator translator = AisHelper.createTranslator(new QueryContext(select, table.getName(), parameters), table, tableColumns);
		PlanContext plan = new PlanContext(new QueryBlock(select), ctx, translator::isServerAggregate);
		PlanResult planned = new MinMaxSortRule(plan, options).plan(new PlanBuilder(connection, options));
		if (planned == null || planned.getQuery() == select)
			return null;
		SelectNode outer = planned.getQuery();
		Result inner = run(outer.getDescriptor().getSubquery(), parameters);
		Result r = new Result();
		Object[] values = new Object[outer.getColumns().size()];
		for (int i = 0; i < values.length; i++)
		{
			FunctionNode fn = (FunctionNode) outer.getColumns().get(i);
			Expression original = select.getColumns().get(i);
			r.labels.add(original.getLabel());
			List<Object> found = new ArrayList<>();
			for (Object[] v : inner.rows)
				found.add(fn.getArgument(0).evaluate(ctx, new Row(inner.labels.toArray(new String[0]), v)));
			values[i] = MaxFunction.extreme(found, "MIN".equalsIgnoreCase(fn.getName()) ? -1 : 1);
			r.types.add(inner.types.isEmpty() ? Types.VARCHAR : inner.types.get(Math.min(i, inner.types.size() - 1)));
		}
		r.rows.add(values);
		return r;
	}

	// ---- WHERE analysis ----

	/**
	 * Whether the WHERE can match no row: every condition it splits into (IN lists and OR
	 * branches split as FilterCondition does) is false, such as `a = 1 AND a = 2` or `1 = 0`.
	 * Warnings of the analysis go to the context's session.
	 */
	public static boolean matchesNothing(Expression where, QueryContext context) throws Exception
	{
		if (where == null)
			return false;
		List<FilterCondition> conditions = conditions(where, context);
		if (conditions.isEmpty())
			return false;
		for (FilterCondition c : conditions)
			if (!c.isFalse())
				return false;
		return !new FalseCondition(conditions.get(0)).test();
	}

	static List<FilterCondition> conditions(Expression e, QueryContext context) throws Exception
	{
		if (e instanceof BinaryNode)
		{
			BinaryNode b = (BinaryNode) e;
			List<FilterCondition> left = conditions(b.getLeft(), context), right = conditions(b.getRight(), context);
			if (b.getOperator() == LogicalOperator.Or)
				return List.of(any(left, context).or(any(right, context), true, context));
			List<FilterCondition> out = new ArrayList<>();
			for (FilterCondition l : left)
				for (FilterCondition r : right)
					l.intersectInto(r, out, context);
			return out;
		}
		if (e instanceof UnaryNode)
			return List.of(any(conditions(((UnaryNode) e).getOperand(), context), context).not(context));
		return List.of(leaf(e, context));
	}

	/** The OR of alternatives. */
	private static FilterCondition any(List<FilterCondition> alternatives, QueryContext context) throws Exception
	{
		FilterCondition c = alternatives.get(0);
		for (int i = 1; i < alternatives.size(); i++)
			c = c.or(alternatives.get(i), true, context);
		return c;
	}

	/** A comparison: a value constraint of a column, a constant outcome, or an unknown outcome. */
	private static FilterCondition leaf(Expression e, QueryContext context) throws Exception
	{
		String sql = sql(e);
		if (!(e instanceof ComparisonNode))
			return new FilterCondition(true, sql, null, false, null);
		ComparisonNode c = (ComparisonNode) e;
		List<Expression> operands = new ArrayList<>();
		operands.add(c.getLeft());
		if (c.getValues() != null)
			operands.addAll(c.getValues());
		else
			operands.add(c.getRight());
		boolean constant = true;
		for (Expression o : operands)
			constant &= o instanceof ValueNode;
		if (constant)
			return new FilterCondition(true, sql, ComparisonNode.toBoolean(c.evaluate(context.getValueContext(), null)), true, false, null);
		// Values as their literal's type, those of a DATE column as dates: 1001.0 equals 1001, '20190115' DATE '2019-01-15'.
		boolean date = c.getLeft() instanceof ColumnNode && c.getLeft().getDataType(null).sqlType == Types.DATE;
		List<Object> values = new ArrayList<>();
		for (Expression o : operands.subList(1, operands.size()))
		{
			if (!(o instanceof ValueNode) || ((ValueNode) o).getValue() == null)
				return new FilterCondition(true, sql, null, false, null);
			Object v = o.evaluate(context.getValueContext(), null);
			try
			{
				values.add(date ? QueryExecutor.toDate(v.toString()) : v);
			}
			catch (IllegalArgumentException ex)
			{
				return new FilterCondition(true, sql, null, false, null);
			}
		}
		CompareOp op = c.getOperator();
		if (!(c.getLeft() instanceof ColumnNode) || (op != CompareOp.EQUAL && op != CompareOp.IN && op != CompareOp.NOT_EQUAL))
			return new FilterCondition(true, sql, null, false, null);
		ValueEntry entry = new ValueEntry(c.getLeft().getName(), values, op == CompareOp.NOT_EQUAL, ValueMap.JoinType.AND);
		return new FilterCondition(true, entry.getSql(), null, false, new ValueMap(ValueMap.JoinType.AND, entry, context));
	}

	/** A node as SQL text, for the texts of the conditions. */
	private static String sql(Expression e)
	{
		if (e instanceof ComparisonNode)
		{
			ComparisonNode c = (ComparisonNode) e;
			return sql(c.getLeft()) + " " + c.getOperator() + " " + (c.getValues() != null ? c.getValues().stream().map(QueryEngine::sql).toList() : sql(c.getRight()));
		}
		if (e instanceof ValueNode)
			return String.valueOf(((ValueNode) e).getValue());
		if (e instanceof FunctionNode)
			return e.getName() + ((FunctionNode) e).getArgs().stream().map(QueryEngine::sql).toList();
		return e.getName() != null ? e.getName() : e.getClass().getSimpleName() + "@" + System.identityHashCode(e);
	}

	// ---- row limits and delivery ----

	/**
	 * The rows a result returns: LIMIT (as LimitQueryBuilder rewrote it, row count plus offset)
	 * and MaxRows bound the cursor, the OFFSET rows are skipped, and the rest are delivered in
	 * batches of the fetch size through a BatchFetchCursor.
	 */
	static List<Object[]> limit(List<String> labels, List<Integer> types, List<Object[]> rows, int offset, int limit, int maxRows, int fetchSize) throws Exception
	{
		ExecutionContext[] columns = columns(labels, types);
		RowCursor cursor = new ListCursor(columns, rows, 0);
		if (limit >= 0)
			cursor = new LimitedCursor(cursor, limit);
		for (int i = 0; i < offset && cursor.next(); i++)
		{
		}
		if (maxRows > 0)
			cursor = new LimitedCursor(cursor, maxRows);
		ListCursor reader = new ListCursor(columns, new ArrayList<>(), fetchSize > 0 ? fetchSize : 1000);
		while (cursor.next())
		{
			Object[] values = new Object[columns.length];
			for (int i = 0; i < values.length; i++)
				values[i] = cursor.getValue(i);
			reader.getRows().add(values);
		}
		BatchFetchCursor batches = new BatchFetchCursor(1, reader, new ColumnSet(null, columns), new QueryOptions(maxRows, fetchSize));
		PooledRowListener listener = (PooledRowListener) batches.acquireListener("result");
		batches.addListener(listener);
		List<Object[]> out = new ArrayList<>();
		while (batches.advance())
			out.addAll(listener.takeRows());
		return out;
	}

	/** Replaces the engine result's rows by those OFFSET, LIMIT and the engine's MaxRows leave. */
	private void limitRows(Result r, int offset, int limit) throws Exception
	{
		List<Object[]> limited = limit(r.labels, r.types, r.rows, offset, limit, options.getMaxRows(), options.getFetchSize());
		r.rows.clear();
		r.rows.addAll(limited);
	}

	/** Compares two rows' ORDER BY keys, item by item; NULLs sort first ascending. */
	static int compareKeys(Object[] a, Object[] b, List<OrderItem> order)
	{
		for (int k = 0; k < order.size(); k++)
		{
			Object x = a[k], y = b[k];
			int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ComparisonNode.compare(x, y);
			if (c != 0)
				return order.get(k).getDirection() == SortDirection.Desc ? -c : c;
		}
		return 0;
	}

	/** The items in the order of their ORDER BY keys (keys.get(i) belongs to items.get(i)). */
	static <T> List<T> sortByKeys(List<T> items, List<Object[]> keys, List<OrderItem> order)
	{
		Integer[] index = new Integer[items.size()];
		for (int i = 0; i < index.length; i++)
			index[i] = i;
		Arrays.sort(index, (a, b) -> compareKeys(keys.get(a), keys.get(b), order));
		List<T> sorted = new ArrayList<>();
		for (Integer i : index)
			sorted.add(items.get(i));
		return sorted;
	}

	/** The rows sorted by ORDER BY items; NULLs sort first ascending. */
	static <T extends Row> List<T> sortRows(List<T> rows, List<OrderItem> order, EvalContext ctx) throws Exception
	{
		List<Expression> expressions = new ArrayList<>();
		for (OrderItem o : order)
			expressions.add(o.getExpression());
		List<Object[]> keys = new ArrayList<>();
		for (T row : rows)
			keys.add(Expression.evaluateAll(expressions, ctx, row));
		return sortByKeys(rows, keys, order);
	}
}
