package RalbeNor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one SELECT against the AIS data service in five steps: parse (jsqlparser into SelectNode),
 * plan (table and columns, FilterTranslator filling a DataServiceQueryBuilder, the mode), fetch
 * (streamAllRows over every page for BROWSE, fetchPage for AGGREGATION), evaluate (what the
 * translator reported as an issue is done on the fetched rows) and result (a JdeResultSet).
 * When the translator cannot push a query with aggregates as it stands, the rows are fetched by a
 * BROWSE with the WHERE part it can push, and grouped and aggregated here.
 */
public class QueryExecutor
{
	/** Aggregates computed on the client (and recognised in select lists). */
	private static final List<String> AGGREGATES = List.of("COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX");
	private static final String SLOT = "\u0000aggregate";

	private final ServerConnection connection;
	private final int maxRows;

	// parse
	private SelectNode select;
	private List<Object> parameters;
	// plan
	private TableInfo table;
	private ColumnSet tableColumns;
	private FilterTranslator translator;
	private DataServiceQueryBuilder builder;
	private boolean aggregation;
	private boolean clientAggregation;
	private boolean clientWhere;
	private boolean clientOrder;
	private final List<Expression> items = new ArrayList<>();
	private final List<String> labels = new ArrayList<>();
	private final List<Integer> types = new ArrayList<>();

	/** maxRows: the statement's limit on the rows returned (0 = none, then the MaxRows property; -1 = none at all). */
	public QueryExecutor(ServerConnection connection, int maxRows)
	{
		this.connection = connection;
		this.maxRows = maxRows;
	}

	public JdeResultSet executeQuery(JdeStatement statement, String sql, List<Object> parameters) throws SQLException
	{
		try
		{
			QueryEngine.Result engineResult = new QueryEngine(connection, statement, new QueryOptions(maxRows != 0 ? maxRows
				: StringUtil.toInt(connection.getProperty("MaxRows"), -1), fetchSize), evalContext()).execute(sql, parameters);
			List<Object[]> result;
			if (engineResult != null)
			{
				labels.addAll(engineResult.labels);
				types.addAll(engineResult.types);
				result = engineResult.rows;
			}
			else
			{
				parse(sql, parameters);
				if (select.getTableName() == null)
					result = evaluateWithoutTable();
				else
				{
					plan();
					result = evaluate(matchesNothing() ? new ArrayList<>() : fetch());
				}
			}
			keepResultSetInfo(result);
			return result(statement, result);
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SQLException(StringUtil.getMessage(e), "HY000", e);
		}
	}

	/** Runs a SELECT the engine built (the MIN/MAX subquery) through the same steps. */
	public JdeResultSet executeSelect(JdeStatement statement, SelectNode select, List<Object> parameters) throws Exception
	{
		this.select = select;
		this.parameters = parameters;
		plan();
		return result(statement, evaluate(matchesNothing() ? new ArrayList<>() : fetch()));
	}

	/**
	 * A WHERE that matches no row (a = 1 AND a = 2, 1 = 0) is answered without fetching; its warnings reach the connection.
	 * Aggregates are then computed here over no rows, so that one without GROUP BY still gives its one row.
	 */
	private boolean matchesNothing() throws Exception
	{
		boolean none = QueryEngine.matchesNothing(select.getWhere(), new QueryContext(select, table.getName(), parameters)
			.withAnalysis(evalContext(), connection instanceof Session ? (Session) connection : null));
		clientAggregation |= none && aggregation;
		return none;
	}

	private int fetchSize;

	/** The rows a result delivers per batch (Statement.setFetchSize); 0 = the driver's default. */
	public QueryExecutor withFetchSize(int fetchSize)
	{
		this.fetchSize = fetchSize;
		return this;
	}

	// ---- parse ----

	void parse(String sql, List<Object> parameters) throws Exception
	{
		this.parameters = parameters;
		// LIMIT n OFFSET m becomes LIMIT n+m: the rows up to the limit, of which the first m are skipped.
		select = new LimitQueryBuilder(new ParseContext()).build(sql, parameters, null);
	}

	// ---- plan ----

	void plan() throws Exception
	{
		table = tableOf(connection, select);
		tableColumns = columnsOf(connection, table);
		for (Expression e : select.getColumns())
		{
			if (e instanceof WildcardNode)
				for (ExecutionContext c : tableColumns.getColumns())
				{
					items.add(new ColumnNode(c.getName()));
					labels.add(c.getName());
				}
			else
			{
				items.add(e);
				labels.add(e.getLabel());
			}
		}
		HashSet<String> aliases = new HashSet<>();
		for (String label : labels)
			aliases.add(label.toLowerCase());
		checkColumns(select.getColumns(), null);
		checkColumns(java.util.Arrays.asList(select.getWhere()), null);
		checkColumns(select.getGroupByItems(), null);
		checkColumns(java.util.Arrays.asList(select.getHaving()), aliases);
		for (OrderItem o : select.getOrderBy())
			checkColumns(List.of(o.getExpression()), aliases);

		aggregation = !select.getGroupByItems().isEmpty() || select.getHaving() != null || hasAggregate(items);
		translator = translate(select);
		clientWhere = translator.hasIssues(ClauseType.Where);
		clientOrder = translator.hasIssues(ClauseType.OrderBy);
		if (aggregation && (clientWhere || translator.hasIssues(ClauseType.Select) || !translator.drainDisplacedAggregates().isEmpty()
			|| !allColumns(select.getGroupByItems()) || !havingPushed(select.getHaving()) || clientOrder && hasAggregate(orderExpressions())))
		{
			// Fetch the rows the WHERE selects and aggregate them here.
			clientAggregation = true;
			clientOrder = !select.getOrderBy().isEmpty();
			SelectNode base = new SelectNode();
			base.setTable(select.getSchemaName(), select.getTableName());
			base.getColumns().add(new WildcardNode());
			base.setWhere(select.getWhere());
			translator = translate(base);
			clientWhere = translator.hasIssues(ClauseType.Where);
		}
		if (!aggregation || clientAggregation)
			addControlIds();
	}

	/** The table a SELECT reads, as the connection's catalog describes it. */
	static TableInfo tableOf(ServerConnection connection, SelectNode select) throws Exception
	{
		return ConfigReader.readObjectInfo(connection, connection.getCatalog(), select.getSchemaName(), select.getTableName(), true, true);
	}

	/** The columns of the table. */
	static ColumnSet columnsOf(ServerConnection connection, TableInfo table) throws Exception
	{
		return new ColumnSet(table.getName(), new AisMetadataSource(connection).getColumnMetadata(connection.getCatalog(),
			table.getProperty("SchemaName"), table.getName()));
	}

	private List<Expression> orderExpressions()
	{
		ArrayList<Expression> order = new ArrayList<>();
		for (OrderItem o : select.getOrderBy())
			order.add(o.getExpression());
		return order;
	}

	private FilterTranslator translate(SelectNode node) throws ApiException
	{
		builder = new DataServiceQueryBuilder(connection, AisHelper.getTableName(table),
			"TBLE".equals(table.getProperty("other:objecttype")) ? "table" : "view", "VERSION2",
			String.valueOf(AisHelper.getPageSize(connection)), true);
		return AisHelper.createTranslator(new QueryContext(node, table.getName(), parameters), table, tableColumns, builder);
	}

	/** Adds to the builder the columns the rows are read with: all of them for `*` and client aggregation, else those the query names. */
	private void addControlIds() throws ApiException
	{
		boolean all = clientAggregation;
		ArrayList<ColumnNode> names = new ArrayList<>();
		for (Expression e : select.getColumns())
			all |= e instanceof WildcardNode;
		collectColumns(select.getColumns(), names);
		collectColumns(java.util.Arrays.asList(select.getWhere()), names);
		for (OrderItem o : select.getOrderBy())
			collectColumns(List.of(o.getExpression()), names);
		for (ExecutionContext c : tableColumns.getColumns())
			if (all || names.stream().anyMatch(n -> n.getName().equalsIgnoreCase(c.getName())))
				builder.addControlId(StringUtil.valueOrDefault(c.getProperty("other:controlid"), c.getName()));
	}

	/** Gives each column its type from the table and fails naming the first column that is neither in the table nor one of the aliases. */
	private void checkColumns(List<? extends Expression> nodes, HashSet<String> aliases) throws ApiException
	{
		ArrayList<ColumnNode> columns = new ArrayList<>();
		collectColumns(nodes, columns);
		for (ColumnNode column : columns)
		{
			int index = tableColumns.indexOf(column.getName());
			if (index >= 0)
				column.setDataType(DataType.of(tableColumns.getColumns()[index].getType()));
			else if (aliases == null || !aliases.contains(column.getName().toLowerCase()))
				tableColumns.getColumn(column.getName());
		}
	}

	static void collectColumns(List<? extends Expression> nodes, List<ColumnNode> out)
	{
		for (Expression e : nodes)
		{
			if (e instanceof ColumnNode)
				out.add((ColumnNode) e);
			else if (e instanceof FunctionNode)
				collectColumns(((FunctionNode) e).getArgs(), out);
			else if (e instanceof BinaryNode)
				collectColumns(List.of(((BinaryNode) e).getLeft(), ((BinaryNode) e).getRight()), out);
			else if (e instanceof UnaryNode)
				collectColumns(List.of(((UnaryNode) e).getOperand()), out);
			else if (e instanceof ComparisonNode)
			{
				ComparisonNode c = (ComparisonNode) e;
				collectColumns(c.getValues() != null ? c.getValues() : java.util.Arrays.asList(c.getRight()), out);
				collectColumns(List.of(c.getLeft()), out);
			}
		}
	}

	private static boolean isAggregate(Expression e)
	{
		return e instanceof FunctionNode && AGGREGATES.contains(StringUtil.normalizeName(e.getName()));
	}

	private static boolean hasAggregate(List<? extends Expression> nodes)
	{
		for (Expression e : nodes)
			if (isAggregate(e) || e instanceof FunctionNode && hasAggregate(((FunctionNode) e).getArgs()))
				return true;
		return false;
	}

	private static boolean allColumns(List<Expression> nodes)
	{
		return nodes.stream().allMatch(e -> e instanceof ColumnNode);
	}

	/** Whether the translator's having step takes the whole HAVING: an AND chain of `aggregate op literal`. */
	private static boolean havingPushed(Expression e)
	{
		if (e == null)
			return true;
		if (e instanceof BinaryNode && ((BinaryNode) e).getOperator() == LogicalOperator.And)
			return havingPushed(((BinaryNode) e).getLeft()) && havingPushed(((BinaryNode) e).getRight());
		if (!(e instanceof ComparisonNode))
			return false;
		ComparisonNode c = (ComparisonNode) e;
		return isAggregate(c.getLeft()) && c.getRight() instanceof ValueNode && ((ValueNode) c.getRight()).getValue() != null
			&& c.getOperator() != CompareOp.IN && c.getOperator() != CompareOp.LIKE
			&& ((FunctionNode) c.getLeft()).getArgs().size() == 1;
	}

	// ---- fetch ----

	/** The rows of the table as BROWSE returns them, or the AGGREGATION output rows. */
	List<Row> fetch() throws ApiException
	{
		ArrayList<Row> rows = new ArrayList<>();
		if (aggregation && !clientAggregation)
		{
			PagedResult page = AisHelper.createPagedResult(new DataSource(), DataServiceQueryBuilder.outputPath(AisHelper.getTableName(table)),
				source -> rows.add(new Row(null, new LinkedHashMap<>(source.getRow()))));
			builder.fetchPage(page);
			return rows;
		}
		ExecutionContext[] columns = tableColumns.getColumns();
		builder.streamAllRows(new DataSource(), source -> {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = convert(source.getRow().getValue(StringUtil.valueOrDefault(columns[i].getProperty("other:internalname"), columns[i].getName())),
					columns[i].getType());
			rows.add(new Row(values, null));
		});
		return rows;
	}

	/** AIS text as the column's Java value: numbers, java.sql.Date (from yyyyMMdd and the like), Timestamp (UTC). */
	static Object convert(String raw, int type)
	{
		if (raw == null || raw.isEmpty() && type != Types.VARCHAR && type != Types.CHAR)
			return null;
		String s = raw.trim();
		switch (type)
		{
			case Types.INTEGER: return new BigDecimal(s).intValue();
			case Types.BIGINT: return new BigDecimal(s).longValue();
			case Types.DECIMAL:
			case Types.NUMERIC: return new BigDecimal(s);
			case Types.DATE: return toDate(s);
			case Types.TIMESTAMP:
				return Timestamp.from(LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC));
			default: return raw;
		}
	}

	static java.sql.Date toDate(String s)
	{
		if (s.matches("\\d{8}"))
			return java.sql.Date.valueOf(s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6));
		if (s.matches("\\d{9,}"))
			return new java.sql.Date(Long.parseLong(s));
		if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
		{
			String[] p = s.split("/");
			return java.sql.Date.valueOf(p[2] + "-" + p[0] + "-" + p[1]);
		}
		return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
	}

	// ---- evaluate ----

	List<Object[]> evaluate(List<Row> rows) throws Exception
	{
		EvalContext ctx = evalContext();
		if (clientWhere && select.getWhere() != null)
		{
			ArrayList<Row> kept = new ArrayList<>();
			for (Row row : rows)
				if (Boolean.TRUE.equals(ComparisonNode.toBoolean(select.getWhere().evaluate(ctx, row))))
					kept.add(row);
			rows = kept;
		}
		List<Expression> outputs = items;
		Expression having = null;
		List<Expression> order = orderExpressions();
		if (clientAggregation)
		{
			ArrayList<FunctionNode> found = new ArrayList<>();
			outputs = bindAggregates(items, found);
			having = select.getHaving() == null ? null : bindAggregates(List.of(select.getHaving()), found).get(0);
			order = bindAggregates(order, found);
			rows = group(ctx, rows, found);
		}
		else if (aggregation)
		{
			rows = mapAggregation(rows);
			outputs = new ArrayList<>();
			for (String label : labels)
				outputs.add(new ColumnNode(label));
		}
		List<Object[]> result = new ArrayList<>();
		ArrayList<Object[]> keys = new ArrayList<>();
		for (Row row : rows)
		{
			Object[] values = Expression.evaluateAll(outputs, ctx, row);
			row.output = values;
			if (having != null && !Boolean.TRUE.equals(ComparisonNode.toBoolean(having.evaluate(ctx, row))))
				continue;
			result.add(values);
			if (clientOrder)
				keys.add(Expression.evaluateAll(order, ctx, row));
		}
		for (int i = 0; i < outputs.size(); i++)
			types.add(typeOf(ctx, outputs.get(i), i, result));
		if (clientOrder)
			result = QueryEngine.sortByKeys(result, keys, select.getOrderBy());
		return limit(ctx, distinct(result));
	}

	private List<Object[]> distinct(List<Object[]> result)
	{
		if (!select.isDistinct())
			return result;
		LinkedHashMap<List<Object>, Object[]> unique = new LinkedHashMap<>();
		for (Object[] r : result)
			unique.putIfAbsent(java.util.Arrays.asList(r), r);
		return new ArrayList<>(unique.values());
	}

	/** OFFSET and LIMIT of the statement, then the statement's and the connection's MaxRows for queries without aggregation. */
	private List<Object[]> limit(EvalContext ctx, List<Object[]> result) throws Exception
	{
		int from = select.getOffsetNode() == null ? 0 : toInt(select.getOffsetNode().evaluate(ctx, null));
		int count = select.getLimitNode() == null ? -1 : toInt(select.getLimitNode().evaluate(ctx, null));
		int max = maxRows != 0 ? maxRows : aggregation ? 0 : StringUtil.toInt(connection.getProperty("MaxRows"), -1);
		return QueryEngine.limit(labels, types, result, from, count, max, fetchSize);
	}

	private static int toInt(Object value)
	{
		return value == null ? -1 : new BigDecimal(value.toString().trim()).intValue();
	}

	/** AGGREGATION output rows keyed by the select labels through the translator's aliases. */
	private List<Row> mapAggregation(List<Row> rows)
	{
		ArrayList<Row> mapped = new ArrayList<>();
		Map<String, String> aliases = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		aliases.putAll(translator.getAliases());
		HashSet<String> dates = new HashSet<>();
		for (String name : translator.getDateColumns())
			dates.add(name.toLowerCase());
		for (String name : translator.getDateGroupColumns())
			dates.add(name.toLowerCase());
		for (Row row : rows)
		{
			LinkedHashMap<String, Object> values = new LinkedHashMap<>();
			for (int i = 0; i < items.size(); i++)
			{
				Expression e = items.get(i);
				String key = aliases.get(e instanceof ColumnNode ? e.getName() : labels.get(i));
				String raw = key == null ? null : (String) row.named.get(key);
				int type = dates.contains(labels.get(i).toLowerCase()) ? Types.DATE : aggregateType(e);
				values.put(labels.get(i).toLowerCase(), convert(raw, type));
			}
			mapped.add(new Row(null, values));
		}
		return mapped;
	}

	/** The type of a select item's value: the column's, BIGINT for COUNT and COUNT_BIG, DECIMAL for SUM and AVG. */
	private int aggregateType(Expression e)
	{
		if (e instanceof ColumnNode)
			return tableColumns.getColumns()[tableColumns.indexOf(e.getName())].getType();
		String name = StringUtil.normalizeName(e.getName());
		if ("COUNT".equals(name) || "COUNT_BIG".equals(name))
			return Types.BIGINT;
		if ("MIN".equals(name) || "MAX".equals(name))
		{
			List<ColumnNode> names = new ArrayList<>();
			collectColumns(((FunctionNode) e).getArgs(), names);
			if (names.size() == 1)
				return tableColumns.getColumns()[tableColumns.indexOf(names.get(0).getName())].getType();
		}
		return Types.DECIMAL;
	}

	/** Replaces each aggregate call by a column naming its slot; the calls are collected in found. */
	private static List<Expression> bindAggregates(List<Expression> nodes, List<FunctionNode> found)
	{
		ArrayList<Expression> bound = new ArrayList<>();
		for (Expression e : nodes)
			bound.add(bind(e, found));
		return bound;
	}

	private static Expression bind(Expression e, List<FunctionNode> found)
	{
		Expression b = e;
		if (isAggregate(e))
		{
			found.add((FunctionNode) e);
			b = new ColumnNode(SLOT + (found.size() - 1));
		}
		else if (e instanceof FunctionNode)
			b = new FunctionNode(e.getName(), bindAggregates(((FunctionNode) e).getArgs(), found));
		else if (e instanceof BinaryNode)
			b = new BinaryNode(bind(((BinaryNode) e).getLeft(), found), ((BinaryNode) e).getOperator(), bind(((BinaryNode) e).getRight(), found));
		else if (e instanceof UnaryNode)
			b = new UnaryNode(bind(((UnaryNode) e).getOperand(), found));
		else if (e instanceof ComparisonNode)
		{
			ComparisonNode c = (ComparisonNode) e;
			b = new ComparisonNode(bind(c.getLeft(), found), c.getOperator(), c.getRight() == null ? null : bind(c.getRight(), found),
				c.getValues() == null ? null : bindAggregates(c.getValues(), found));
		}
		if (b != e)
			b.setAlias(e.getAlias());
		return b;
	}

	/** Groups the rows by the GROUP BY values (one group over all rows without GROUP BY) and computes the aggregates. */
	private List<Row> group(EvalContext ctx, List<Row> rows, List<FunctionNode> aggregates) throws Exception
	{
		LinkedHashMap<List<Object>, List<Row>> groups = new LinkedHashMap<>();
		for (Row row : rows)
		{
			List<Object> key = java.util.Arrays.asList(Expression.evaluateAll(select.getGroupByItems(), ctx, row));
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
		}
		if (groups.isEmpty() && select.getGroupByItems().isEmpty())
			groups.put(List.of(), List.of());
		ArrayList<Row> result = new ArrayList<>();
		for (List<Row> members : groups.values())
		{
			Row first = members.isEmpty() ? new Row(new Object[tableColumns.getColumns().length], null) : members.get(0);
			Row row = new Row(first.values, new LinkedHashMap<>());
			for (int i = 0; i < aggregates.size(); i++)
				row.named.put((SLOT + i).toLowerCase(), aggregate(ctx, aggregates.get(i), members));
			result.add(row);
		}
		return result;
	}

	/** An aggregate of one group, computed by the registry's aggregate class; DISTINCT counts each value once. */
	private static Object aggregate(EvalContext ctx, FunctionNode fn, List<Row> members) throws Exception
	{
		Expression arg = fn.getArgs().isEmpty() ? new WildcardNode() : fn.getArgs().get(0);
		boolean distinct = arg instanceof FunctionNode && "DISTINCT".equalsIgnoreCase(arg.getName());
		if (distinct)
			arg = ((FunctionNode) arg).getArgs().get(0);
		List<Object> values = new ArrayList<>();
		for (Row row : members)
		{
			Object v = arg instanceof WildcardNode ? Boolean.TRUE : arg.evaluate(ctx, row);
			if (v != null && !(distinct && values.stream().anyMatch(x -> ComparisonNode.compare(x, v) == 0)))
				values.add(v);
		}
		FunctionInfo info = fn.getFunctionInfo(ctx);
		if (!(info instanceof AggregateFunction))
			throw new SQLException("The function '" + fn.getName() + "' is not an aggregate.", "42000");
		return ((AggregateFunction) info).aggregate(ctx, values);
	}

	private int typeOf(EvalContext ctx, Expression e, int index, List<Object[]> result) throws Exception
	{
		Expression original = itemAt(index);
		if (original instanceof ColumnNode && tableColumns.indexOf(original.getName()) >= 0 || aggregation && isAggregate(original))
			return aggregateType(original);
		for (Object[] r : result)
			if (r[index] != null)
				return DataType.ofValue(r[index]).sqlType;
		int t = e.getDataType(ctx).sqlType;
		return t == DataType.UNKNOWN_TYPE ? Types.VARCHAR : t;
	}

	/** The select item at the output position (a `*` stands for the table's columns). */
	private Expression itemAt(int index)
	{
		int i = 0;
		for (Expression e : select.getColumns())
		{
			if (e instanceof WildcardNode)
			{
				if (index < i + tableColumns.getColumns().length)
					return new ColumnNode(tableColumns.getColumns()[index - i].getName());
				i += tableColumns.getColumns().length;
			}
			else if (i++ == index)
				return e;
		}
		return null;
	}

	/** The context client-side expressions are evaluated in: the connection's, with its FunctionRegistry scoped to the query. */
	EvalContext evalContext()
	{
		if (!(connection instanceof JDEdwardsConnection))
			return new EvalContext(connection instanceof DataConnection ? (DataConnection) connection : null, null, null);
		EvalContext ctx = ((JDEdwardsConnection) connection).getEngineView().getEvalContext();
		return ctx.withFunctions(((FunctionRegistry) ctx.getFunctions()).withScope(select));
	}

	/** The items of a SELECT without FROM, evaluated once without a row. */
	private List<Object[]> evaluateWithoutTable() throws Exception
	{
		EvalContext ctx = evalContext();
		Object[] values = new Object[select.getColumns().size()];
		for (int i = 0; i < values.length; i++)
		{
			Expression e = select.getColumns().get(i);
			values[i] = e.evaluate(ctx, null);
			labels.add(e.getLabel());
			int type = values[i] != null ? DataType.ofValue(values[i]).sqlType : e.getDataType(ctx).sqlType;
			types.add(type == DataType.UNKNOWN_TYPE ? Types.VARCHAR : type);
		}
		ArrayList<Object[]> result = new ArrayList<>();
		result.add(values);
		return result;
	}

	/** Keeps the query's table and rows (by lower-case label) as the connection's last result, read by @@ROWCOUNT and SCOPE_IDENTITY. */
	private void keepResultSetInfo(List<Object[]> result)
	{
		if (!(connection instanceof JDEdwardsConnection))
			return;
		ArrayList<ResultRow> rows = new ArrayList<>();
		for (Object[] values : result)
		{
			ResultRow row = new ResultRow();
			for (int i = 0; i < values.length && i < labels.size(); i++)
				if (values[i] != null)
					row.put(labels.get(i).toLowerCase(), values[i].toString());
			rows.add(row);
		}
		((JDEdwardsConnection) connection).setResultSetInfo(new ResultSetInfo(connection.getCatalog(),
			table == null ? null : table.getProperty("SchemaName"), table == null ? null : table.getName(), rows, result.size()));
	}

	// ---- result ----

	JdeResultSet result(JdeStatement statement, List<Object[]> rows) throws SQLException
	{
		return new JdeResultSet(statement, table == null ? null : table.getName(), labels, types, rows);
	}

	/**
	 * One fetched row for evaluation: the table's column values by catalog position, or named
	 * values (aggregation output, group slots); output holds the select values once computed so
	 * ORDER BY can name select aliases.
	 */
	final class Row implements RowData
	{
		final Object[] values;
		final Map<String, Object> named;
		Object[] output;

		Row(Object[] values, Map<String, Object> named)
		{
			this.values = values;
			this.named = named;
		}

		@Override
		public Object getValue(int index)
		{
			return values[index];
		}

		@Override
		public Object getValue(String columnName)
		{
			String key = columnName.toLowerCase();
			if (named != null && named.containsKey(key))
				return named.get(key);
			if (named != null && named.containsKey(columnName))
				return named.get(columnName);
			if (output != null)
				for (int i = 0; i < labels.size(); i++)
					if (labels.get(i).equalsIgnoreCase(columnName))
						return output[i];
			int i = tableColumns.indexOf(columnName);
			return values == null || i < 0 ? null : values[i];
		}
	}
}
