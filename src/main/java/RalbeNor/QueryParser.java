/*
 * Turns SQL text into the project's SelectNode tree by letting jsqlparser build its syntax tree
 * and walking it. parse makes a fresh QueryParser per call, and its two fields, the bound values
 * and a running index, are its instance state. select walks the clauses in a fixed order, and
 * every nested expression call that meets a `?` takes the next bound value, so that walk order
 * decides which value lands where. expression is a type dispatch that recurses for operators and
 * falls back to literal, which gives an UnsupportedNode for anything unmatched. Statement shapes
 * other than a plain SELECT over at most one table, and unknown CAST types, raise
 * SQLFeatureNotSupportedException instead.
 */
package RalbeNor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Parses SQL with jsqlparser and builds the project's nodes from it: a SelectNode over one table
 * with ColumnNode, FunctionNode, ValueNode, WildcardNode, BinaryNode, ComparisonNode, UnaryNode
 * and OrderItem parts. Literals keep their text as value; `?` parameters are replaced by the bound
 * values. A part without a node becomes an UnsupportedNode; a statement shape the driver cannot
 * run fails.
 */
public class QueryParser
{
	/**
	 * Bound values in `?` order; null means the statement is only being shaped, so parameter()
	 * yields untyped NULL placeholders instead of failing.
	 */
	private final List<Object> parameters;
	/**
	 * Position of the next `?` to bind, starting at 0 and advanced by parameter() on every marker
	 * met during the walk.
	 */
	private int parameterIndex;

	/**
	 * Only parse creates instances, one per statement, so the index always starts at 0 and is
	 * never shared between statements.
	 */
	private QueryParser(List<Object> parameters)
	{
		this.parameters = parameters;
	}

	/** The number of `?` parameters (outside quotes) of the statement, a JOIN, INTERSECT or window one too. */
	public static int countParameters(String sql) throws SQLException
	{
		// The scan runs over jsqlparser's re-rendered statement, so malformed SQL fails here with
		// the same SQLException as parse.
		int count = 0;
		// Holds the open quote character, or 0 outside quotes; a `?` counts only while it is 0.
		char quote = 0;
		// A doubled quote closes and at once reopens, so in 'it''s ?' the `?` stays inside quotes
		// and is not counted.
		for (char ch : parseStatement(sql).toString().toCharArray())
			if (quote != 0)
				quote = ch == quote ? 0 : quote;
			else if (ch == '\'' || ch == '"')
				quote = ch;
			else if (ch == '?')
				count++;
		return count;
	}

	/** Parses a SELECT, binding parameters in order (null when there are none). */
	public static SelectNode parse(String sql, List<Object> parameters) throws SQLException
	{
		// Parsing happens before any binding, so a syntax error is reported even when too few
		// values are bound.
		return new QueryParser(parameters).select(parseStatement(sql));
	}

	private static Statement parseStatement(String sql) throws SQLException
	{
		try
		{
			return CCJSqlParserUtil.parse(sql);
		}
		catch (JSQLParserException e)
		{
			// The message comes from the cause when there is one, otherwise from the parser
			// exception itself; SQLState 42000 marks a syntax error.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new SQLException("Malformed SQL statement: " + StringUtil.cleanMessage(cause.getMessage()), "42000", e);
		}
	}

	private SelectNode select(Statement statement) throws SQLException
	{
		// Set operations, DML and other statement kinds are not PlainSelect and stop here with
		// SQLState 0A000.
		if (!(statement instanceof PlainSelect))
			throw new SQLFeatureNotSupportedException("Only SELECT statements over one table are supported: " + statement, "0A000");
		PlainSelect ps = (PlainSelect) statement;
		// A missing FROM is allowed, but a subquery or other non-table item in FROM is not.
		if (ps.getFromItem() != null && !(ps.getFromItem() instanceof Table))
			throw new SQLFeatureNotSupportedException("A SELECT needs one table in its FROM clause: " + statement, "0A000");
		if (ps.getJoins() != null && !ps.getJoins().isEmpty())
			throw new SQLFeatureNotSupportedException("JOIN is not supported: " + statement, "0A000");
		// The cast is safe after the checks above; table stays null when there is no FROM.
		Table table = (Table) ps.getFromItem();
		SelectNode sn = new SelectNode();
		// Without FROM (SELECT @@ROWCOUNT) the node has no table and its items are evaluated once.
		if (table != null)
			sn.setTable(unquote(table.getSchemaName()), unquote(table.getName()));
		// Any DISTINCT form that jsqlparser records counts, so only the flag is kept.
		sn.setDistinct(ps.getDistinct() != null);
		// Select items are converted first, so their `?` markers bind before those in WHERE and
		// the later clauses.
		for (SelectItem<?> item : ps.getSelectItems())
		{
			Expression e = expression(item.getExpression());
			// Items without an alias that are not plain columns or `*` are labelled with their SQL
			// text, for example COUNT(*) gets the label "COUNT(*)".
			if (item.getAlias() != null)
				e.setAlias(unquote(item.getAlias().getName()));
			else if (!(e instanceof ColumnNode) && !(e instanceof WildcardNode))
				e.setAlias(item.getExpression().toString());
			sn.getColumns().add(e);
		}
		// After the select list, parameters bind in this order: WHERE, GROUP BY, HAVING, ORDER BY,
		// then the limit clauses.
		sn.setWhere(ps.getWhere() == null ? null : expression(ps.getWhere()));
		if (ps.getGroupBy() != null)
			for (Object e : ps.getGroupBy().getGroupByExpressionList())
				sn.getGroupByItems().add(expression((net.sf.jsqlparser.expression.Expression) e));
		sn.setHaving(ps.getHaving() == null ? null : expression(ps.getHaving()));
		// ORDER BY is resolved after the select list is complete, because positional items look up
		// its labels.
		if (ps.getOrderByElements() != null)
			for (OrderByElement o : ps.getOrderByElements())
				sn.getOrderBy().add(new OrderItem(orderExpression(sn, o.getExpression()), o.isAsc() ? SortDirection.Asc : SortDirection.Desc));
		// The LIMIT row count is converted before its offset, so it takes the earlier parameter; a
		// LIMIT with no row count leaves the limit null.
		if (ps.getLimit() != null)
		{
			sn.setLimit(ps.getLimit().getRowCount() == null ? null : expression(ps.getLimit().getRowCount()));
			if (ps.getLimit().getOffset() != null)
				sn.setOffset(expression(ps.getLimit().getOffset()));
		}
		// A separate OFFSET clause replaces any offset taken from LIMIT.
		if (ps.getOffset() != null)
			sn.setOffset(expression(ps.getOffset().getOffset()));
		// TOP and then FETCH are applied last, so the last one present wins over LIMIT.
		if (ps.getTop() != null)
			sn.setLimit(expression(ps.getTop().getExpression()));
		if (ps.getFetch() != null)
			sn.setLimit(ps.getFetch().getExpression() == null ? new ValueNode(new Literal(DataType.BIGINT, "1")) : expression(ps.getFetch().getExpression()));
		return sn;
	}

	/** `ORDER BY n` names the n-th select item; anything else is an expression. */
	private Expression orderExpression(SelectNode sn, net.sf.jsqlparser.expression.Expression e) throws SQLException
	{
		// Only a bare integer counts as a position; ORDER BY 1 + 0 goes through expression like
		// any other term.
		if (e instanceof LongValue)
		{
			int n = (int) ((LongValue) e).getValue();
			// With select items a, b, ORDER BY 2 sorts by b; positions 0 and 3 fail, and so does a
			// position that lands on `*`, whose columns are not known here.
			if (n < 1 || n > sn.getColumns().size() || sn.getColumns().get(n - 1) instanceof WildcardNode)
				throw new SQLException("ORDER BY position " + n + " is not in the select list.", "42000");
			// The item is referenced by its label, so an aliased expression sorts by the value
			// computed for that alias.
			return new ColumnNode(sn.getColumns().get(n - 1).getLabel());
		}
		return expression(e);
	}

	private Expression expression(net.sf.jsqlparser.expression.Expression e) throws SQLException
	{
		if (e instanceof AndExpression || e instanceof OrExpression)
		{
			BinaryExpression b = (BinaryExpression) e;
			return new BinaryNode(expression(b.getLeftExpression()),
				e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, expression(b.getRightExpression()));
		}
		if (e instanceof NotExpression)
			return new UnaryNode(expression(((NotExpression) e).getExpression()));
		// A single parenthesised term is unwrapped; lists with more terms fall through to literal
		// and become unsupported.
		if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1)
			return expression(((ParenthesedExpressionList<?>) e).get(0));
		// The six comparison operators are matched before the other forms; null means e is none of
		// them.
		CompareOp op = compareOp(e);
		if (op != null)
		{
			BinaryExpression b = (BinaryExpression) e;
			return new ComparisonNode(expression(b.getLeftExpression()), op, expression(b.getRightExpression()));
		}
		if (e instanceof InExpression)
			return in((InExpression) e);
		if (e instanceof LikeExpression)
		{
			LikeExpression like = (LikeExpression) e;
			// ESCAPE clauses and keywords other than plain LIKE, such as ILIKE, are kept as
			// unsupported text.
			if (like.getEscape() != null || !"LIKE".equalsIgnoreCase(like.getLikeKeyWord().toString()))
				return new UnsupportedNode(e.toString());
			Expression cmp = new ComparisonNode(expression(like.getLeftExpression()), CompareOp.LIKE, expression(like.getRightExpression()));
			return like.isNot() ? new UnaryNode(cmp) : cmp;
		}
		if (e instanceof Between)
		{
			Between b = (Between) e;
			// The left side is converted once and shared by both bounds, so `? BETWEEN 1 AND 5`
			// consumes one parameter, not two.
			Expression left = expression(b.getLeftExpression());
			Expression range = new BinaryNode(new ComparisonNode(left, CompareOp.BIGGER_EQUAL, expression(b.getBetweenExpressionStart())),
				LogicalOperator.And, new ComparisonNode(left, CompareOp.SMALLER_EQUAL, expression(b.getBetweenExpressionEnd())));
			return b.isNot() ? new UnaryNode(range) : range;
		}
		if (e instanceof Column)
			return column((Column) e);
		if (e instanceof AllColumns)
			return new WildcardNode();
		if (e instanceof Function)
			return function((Function) e);
		if (e instanceof JdbcParameter)
			return parameter();
		// Only a sign in front of a number literal folds into a constant; other signed terms reach
		// literal and become unsupported.
		if (e instanceof SignedExpression && ((SignedExpression) e).getExpression() instanceof LongValue
			|| e instanceof SignedExpression && ((SignedExpression) e).getExpression() instanceof DoubleValue)
		{
			SignedExpression s = (SignedExpression) e;
			ValueNode v = (ValueNode) expression(s.getExpression());
			// -5 becomes the BIGINT literal "-5"; a leading plus sign is dropped.
			String text = (s.getSign() == '-' ? "-" : "") + v.getValue();
			return new ValueNode(new Literal(v.getDataType(null), text));
		}
		if (e instanceof Addition || e instanceof Subtraction || e instanceof Multiplication || e instanceof Division || e instanceof Concat)
		{
			BinaryExpression b = (BinaryExpression) e;
			// The operator's symbol, such as "+" or "||", names the FunctionNode, with left and
			// right as its two arguments.
			return new FunctionNode(b.getStringExpression(), List.of(expression(b.getLeftExpression()), expression(b.getRightExpression())));
		}
		if (e instanceof CaseExpression)
			return caseNode((CaseExpression) e);
		// Only the CAST keyword form is handled here; other cast syntaxes reach literal and become
		// unsupported.
		if (e instanceof CastExpression && ((CastExpression) e).isUseCastKeyword())
			return castNode((CastExpression) e);
		// Only @@ variables become a SYSTEM_VARIABLE call with the full name, for example
		// "@@ROWCOUNT"; single-@ variables become unsupported.
		if (e instanceof UserVariable && ((UserVariable) e).isDoubleAdd())
			return new FunctionNode("SYSTEM_VARIABLE", List.of(new ValueNode("@@" + ((UserVariable) e).getName())));
		return literal(e);
	}

	/** Literals keep their text; dates keep the ISO text (yyyy-MM-dd). */
	private static Expression literal(net.sf.jsqlparser.expression.Expression e)
	{
		if (e instanceof StringValue)
			return new ValueNode(new Literal(DataType.VARCHAR, ((StringValue) e).getValue()));
		if (e instanceof LongValue)
			return new ValueNode(new Literal(DataType.BIGINT, ((LongValue) e).getStringValue()));
		if (e instanceof DoubleValue)
			return new ValueNode(new Literal(DataType.of(Types.DECIMAL), e.toString()));
		if (e instanceof net.sf.jsqlparser.expression.DateValue)
			return new ValueNode(new Literal(DataType.of(Types.DATE), ((net.sf.jsqlparser.expression.DateValue) e).getValue().toString()));
		if (e instanceof TimestampValue)
			return new ValueNode(new Literal(DataType.of(Types.TIMESTAMP), ((TimestampValue) e).getValue().toString()));
		if (e instanceof DateTimeLiteralExpression)
		{
			DateTimeLiteralExpression d = (DateTimeLiteralExpression) e;
			// One surrounding single quote is stripped from each end of the keyword literal's
			// text.
			String text = d.getValue().replaceAll("^'|'$", "");
			// A DATE keyword gives DATE; every other keyword literal is typed TIMESTAMP.
			return new ValueNode(new Literal(DataType.of(d.getType() == DateTimeLiteralExpression.DateTime.DATE ? Types.DATE : Types.TIMESTAMP), text));
		}
		// NULL has no type of its own, so it is UNKNOWN with null text.
		if (e instanceof NullValue)
			return new ValueNode(new Literal(DataType.UNKNOWN, null));
		return new UnsupportedNode(e.toString());
	}

	private Expression in(InExpression e) throws SQLException
	{
		// A subquery on the right side is not an ExpressionList and stays unsupported.
		if (!(e.getRightExpression() instanceof ExpressionList))
			return new UnsupportedNode(e.toString());
		NodeList<Expression> values = new NodeList<>();
		for (Object item : (ExpressionList<?>) e.getRightExpression())
			values.add(expression((net.sf.jsqlparser.expression.Expression) item));
		// The right operand is null because an IN comparison carries its candidates in the values
		// list.
		Expression in = new ComparisonNode(expression(e.getLeftExpression()), CompareOp.IN, null, values);
		return e.isNot() ? new UnaryNode(in) : in;
	}

	/** `COUNT(*)` takes a WildcardNode, `F(DISTINCT x)` a FunctionNode named DISTINCT over x. */
	private Expression function(Function f) throws SQLException
	{
		NodeList<Expression> args = new NodeList<>();
		// COUNT(*) gets one WildcardNode argument; a call with no parameters gets an empty list.
		if (f.isAllColumns())
			args.add(new WildcardNode());
		else if (f.getParameters() != null)
			for (Object p : f.getParameters())
				args.add(expression((net.sf.jsqlparser.expression.Expression) p));
		// COUNT(DISTINCT x) becomes COUNT over a single DISTINCT node that wraps x.
		if (f.isDistinct())
		{
			FunctionNode distinct = new FunctionNode("DISTINCT", args);
			args = new NodeList<>();
			args.add(distinct);
		}
		String name = unquote(f.getName());
		// The name is unquoted first, and ABS and ISNULL are matched case-insensitively to their
		// dedicated node classes.
		if ("ABS".equalsIgnoreCase(name))
			return new AbsFunction(new ParseContext(), args);
		if ("ISNULL".equalsIgnoreCase(name))
			return new IsNullFunction(new ParseContext(), args);
		return new FunctionNode(name, args);
	}

	/** CASE as the CASE function: the operand (TRUE when searched), WHEN/THEN pairs, then ELSE. */
	private Expression caseNode(CaseExpression c) throws SQLException
	{
		NodeList<Expression> args = new NodeList<>();
		// CASE x WHEN 1 THEN 'a' ELSE 'b' END gives [x, 1, 'a', 'b']; a searched CASE starts with
		// TRUE, so each WHEN condition is matched against true.
		args.add(c.getSwitchExpression() == null ? new ValueNode(Boolean.TRUE) : expression(c.getSwitchExpression()));
		for (WhenClause w : c.getWhenClauses())
		{
			args.add(expression(w.getWhenExpression()));
			args.add(expression(w.getThenExpression()));
		}
		// With the operand and n pairs there are 1 + 2n arguments, so an even count means an ELSE
		// is present.
		if (c.getElseExpression() != null)
			args.add(expression(c.getElseExpression()));
		return new FunctionNode("CASE", args);
	}

	/** CAST(x AS type(size, scale)) as the CAST function over x, the java.sql.Types code, size and scale. */
	private Expression castNode(CastExpression c) throws SQLException
	{
		// "DECIMAL(10, 2)" splits into DECIMAL, 10 and 2, giving the arguments x, Types.DECIMAL
		// (3), 10 and 2.
		String[] type = c.getColDataType().getDataType().toUpperCase().split("[(),\\s]+");
		int code;
		try
		{
			// INT and DATETIME are mapped to their JDBC names; any other name must match a
			// JDBCType constant exactly or valueOf throws.
			code = java.sql.JDBCType.valueOf(type[0].equals("INT") ? "INTEGER" : type[0].equals("DATETIME") ? "TIMESTAMP" : type[0]).getVendorTypeNumber();
		}
		catch (IllegalArgumentException ex)
		{
			throw new SQLFeatureNotSupportedException("CAST to " + type[0] + " is not supported.", "0A000");
		}
		NodeList<Expression> args = new NodeList<>();
		args.add(expression(c.getLeftExpression()));
		args.add(new ValueNode(code));
		// At most two numeric parts, size and then scale, are kept, and parts that are not numbers
		// are skipped.
		for (int i = 1; i < type.length && args.size() < 4; i++)
			if (type[i].matches("\\d+"))
				args.add(new ValueNode(Integer.valueOf(type[i])));
		return new FunctionNode("CAST", args);
	}

	private Expression parameter() throws SQLException
	{
		// The index advances even without bound values, so the count stays in step with the
		// markers.
		int index = parameterIndex++;
		if (parameters == null)
			return new ValueNode(new Literal(DataType.UNKNOWN, null));
		// The identity check against NO_VALUE tells a value that was never set from one set to SQL
		// NULL, which is allowed.
		if (index >= parameters.size() || parameters.get(index) == NO_VALUE)
			throw new SQLException("No value was bound to parameter " + (index + 1) + ".", "07001");
		Object value = parameters.get(index);
		// toPlainString avoids exponent form: a BigDecimal of 1E+3 gives "1000", not "1E+3".
		String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
		return new ValueNode(new Literal(DataType.ofValue(value), text));
	}

	/** Marks a parameter that was not set. */
	public static final Object NO_VALUE = new Object();

	private static Expression column(Column c)
	{
		return new ColumnNode(unquote(c.getColumnName()));
	}

	private static CompareOp compareOp(net.sf.jsqlparser.expression.Expression e)
	{
		if (e instanceof EqualsTo) return CompareOp.EQUAL;
		if (e instanceof NotEqualsTo) return CompareOp.NOT_EQUAL;
		if (e instanceof GreaterThan) return CompareOp.BIGGER;
		if (e instanceof GreaterThanEquals) return CompareOp.BIGGER_EQUAL;
		if (e instanceof MinorThan) return CompareOp.SMALLER;
		if (e instanceof MinorThanEquals) return CompareOp.SMALLER_EQUAL;
		return null;
	}

	private static String unquote(String name)
	{
		// "\"Name\"", [Name] and `Name` all become Name; a single character or null passes through
		// unchanged.
		if (name != null && name.length() > 1 && (name.startsWith("\"") && name.endsWith("\"") || name.startsWith("[") && name.endsWith("]") || name.startsWith("`") && name.endsWith("`")))
			return name.substring(1, name.length() - 1);
		return name;
	}
}
