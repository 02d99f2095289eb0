package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Client-side evaluation through FunctionRegistry and the function classes. */
class FunctionEvaluationTest
{
	private ResultSetInfo last;
	private final Map<String, String> settings = new HashMap<>();

	private SchemaMetadataAccess access()
	{
		return (SchemaMetadataAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SchemaMetadataAccess.class, ServerConnection.class }, (p, m, a) -> {
				switch (m.getName())
				{
					case "getResultSetInfo": return last;
					case "getAnalyzer": return new ExpressionAnalyzer();
					case "getStringSetting": return settings.getOrDefault(a[0].toString(), (String) a[1]);
					case "getBooleanSetting": return a[1];
					case "getColumns": return new ExecutionContext[] { new ExecutionContext("ID", Types.INTEGER, true) };
					default: return null;
				}
			});
	}

	private RowEvaluator evaluator(String table)
	{
		FunctionRegistry registry = new FunctionRegistry(access());
		registry.initialize();
		SelectNode select = new SelectNode();
		select.setTable(null, table);
		return RowEvaluator.forQuery(new EvalContext(access(), null, registry), select);
	}

	private static RowData row(Object... kv)
	{
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return new RowData() {
			public Object getValue(int index) { return null; }
			public Object getValue(String name) { return m.get(name); }
		};
	}

	private static FunctionNode fn(String name, Expression... args)
	{
		return new FunctionNode(name, Arrays.asList(args));
	}

	private static ValueNode v(Object value)
	{
		return new ValueNode(value);
	}

	@Test
	void selectListIsComputedPerRow() throws Exception
	{
		ColumnNode n = new ColumnNode("n"), s = new ColumnNode("s"), c = new ColumnNode("c");
		n.setDataType(DataType.INTEGER);
		List<Expression> items = List.of(
			new AbsFunction(new ParseContext(), List.of(n)),
			fn("ATAN", n),
			fn("BASE64_ENCODE", s),
			fn("BASE64_DECODE", fn("BASE64_ENCODE", s)),
			new IsNullFunction(new ParseContext(), List.of(c, v("x"))),
			fn("CASE", v(true), new ComparisonNode(n, CompareOp.BIGGER, v(1)), v("big"), v("small")),
			fn("CAST", n, v(Types.VARCHAR), v(10)));
		RowEvaluator ev = evaluator("T");
		DataType[] types = ev.getTypes(items);
		assertEquals(Types.INTEGER, types[0].sqlType);
		assertEquals(Types.VARCHAR, types[6].sqlType);
		Object[] r = ev.evaluate(items, row("n", -3, "s", "hi", "c", null));
		assertEquals(3, r[0]);
		assertEquals(Math.atan(-3), (Double) r[1], 1e-12);
		assertEquals("aGk=", r[2]);
		assertArrayEquals("hi".getBytes(), (byte[]) r[3]);
		assertEquals("x", r[4]);
		assertEquals("small", r[5]);
		assertEquals("-3", r[6]);
		Object[] r2 = ev.evaluate(items, row("n", 2, "s", "", "c", "y"));
		assertEquals("y", r2[4]);
		assertEquals("big", r2[5]);
	}

	@Test
	void rowCountAndScopeIdentityReadTheLastResult() throws Exception
	{
		RowEvaluator ev = evaluator(null);
		FunctionNode rowCount = fn("SYSTEM_VARIABLE", v("@@ROWCOUNT"));
		assertNull(ev.evaluate(List.of(rowCount), null)[0]);
		ResultRow first = new ResultRow();
		first.put("id", "41");
		last = new ResultSetInfo(null, null, "T", List.of(first, new ResultRow()), 2);
		assertArrayEquals(new Object[] { 2, "41" }, ev.evaluate(List.of(rowCount, fn("SCOPE_IDENTITY")), null));
	}

	@Test
	void wrongArgumentsFailWithTheFunctionsMessages() throws Exception
	{
		RowEvaluator ev = evaluator("T");
		Exception e = assertThrows(Exception.class, () -> ev.evaluate(List.of(fn("ATAN", v(1), v(2))), null));
		assertEquals("The function ATAN requires 1 argument(s), but 2 were given.", e.getMessage());
		e = assertThrows(ApiException.class, () -> ev.evaluate(List.of(fn("BASE64_DECODE", v(5))), null));
		assertEquals("BASE64_DECODE requires a byte array or String as input.", e.getMessage());
		e = assertThrows(ApiException.class, () -> ev.getTypes(List.of(new AbsFunction(new ParseContext(), List.of()))));
		assertEquals("Invalid ABS expression.", e.getMessage());
	}

	@Test
	void aggregatesAreComputedOnTheClient() throws Exception
	{
		RowEvaluator ev = evaluator("T");
		ColumnNode n = new ColumnNode("n");
		List<Expression> items = List.of(fn("COUNT", new WildcardNode()), fn("COUNT_BIG", n), fn("SUM", n),
			fn("AVG", n), fn("MIN", n), fn("MAX", n));
		assertTrue(ev.hasAggregate(items));
		List<Object[]> out = ev.aggregate(items, List.of(), List.of(row("n", 4), row("n", null), row("n", 1)));
		assertArrayEquals(new Object[] { 3, 2L, 5L, 2L, 1, 4 }, out.get(0));
	}

	@Test
	void andOrFollowThreeValuedLogic() throws Exception
	{
		EvalContext ctx = new EvalContext(null, null, null);
		assertEquals(false, new LogicalOperatorNode(v(false), LogicalOperator.And, v(null)).evaluate(ctx, null));
		assertNull(new LogicalOperatorNode(v(true), LogicalOperator.And, v(null)).evaluate(ctx, null));
		assertEquals(true, new LogicalOperatorNode(v(null), LogicalOperator.Or, v(true)).evaluate(ctx, null));
	}
}
