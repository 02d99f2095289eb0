package RalbeNor;

/** A parsed SELECT over one table: select list, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT/OFFSET. */
public class SelectNode extends Expression implements Cloneable
{
	private NodeList<Expression> columns = new NodeList<>();
	private String schemaName;
	private String tableName;
	private boolean distinct;
	private Expression where;
	private NodeList<Expression> groupByItems = new NodeList<>();
	private Expression having;
	private NodeList<OrderItem> orderBy = new NodeList<>();
	private Expression limit;
	private Expression offset;

	public NodeList<Expression> getColumns()
	{
		return columns;
	}

	public void setColumns(NodeList<? extends Expression> columns)
	{
		this.columns = new NodeList<Expression>(columns);
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTable(String schemaName, String tableName)
	{
		this.schemaName = schemaName;
		this.tableName = tableName;
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	public Expression getWhere()
	{
		return where;
	}

	public void setWhere(Expression where)
	{
		this.where = where;
	}

	public NodeList<Expression> getGroupByItems()
	{
		return groupByItems;
	}

	/** The FROM sources: the one table, or none. */
	public FromClause getFromClause()
	{
		FromClause from = new FromClause();
		if (tableName != null)
			from.getTables().add(new ColumnDescriptor(tableName));
		return from;
	}

	/** Aggregates read from derived sources; a SELECT over one table has none. */
	public NodeList<AggregateItem> getAggregates()
	{
		return new NodeList<>();
	}

	/** The HAVING condition, or null. */
	public Expression getHaving()
	{
		return having;
	}

	public void setHaving(Expression having)
	{
		this.having = having;
	}

	public NodeList<OrderItem> getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(NodeList<OrderItem> orderBy)
	{
		this.orderBy = orderBy;
	}

	/** The LIMIT row count node, or null. */
	public Expression getLimitNode()
	{
		return limit;
	}

	public void setLimit(Expression limit)
	{
		this.limit = limit;
	}

	/** The OFFSET node, or null. */
	public Expression getOffsetNode()
	{
		return offset;
	}

	public void setOffset(Expression offset)
	{
		this.offset = offset;
	}

	private ParseContext context;
	private ColumnDescriptor descriptor;
	private Expression parent;

	public SelectNode()
	{
	}

	public SelectNode(ParseContext context)
	{
		this.context = context;
	}

	public ParseContext getContext()
	{
		return context;
	}

	/** The FROM source: the tree set by the engine (joins, a derived table), else the one table. */
	public ColumnDescriptor getDescriptor()
	{
		return descriptor != null ? descriptor : new ColumnDescriptor(tableName);
	}

	public void setDescriptor(ColumnDescriptor descriptor)
	{
		this.descriptor = descriptor;
	}

	/** The query this statement runs. */
	public SelectNode getQuery()
	{
		return this;
	}

	/** The enclosing select; a top-level select is its own parent. */
	public java.util.function.Supplier<Expression> getParentRef()
	{
		return () -> parent != null ? parent : this;
	}

	public void setParent(Expression parent)
	{
		this.parent = parent;
	}

	/** The literal LIMIT row count, -1 when there is none. */
	public int getRowCount()
	{
		return literalInt(limit, -1);
	}

	/** The literal OFFSET, 0 when there is none. */
	public int getOffset()
	{
		return literalInt(offset, 0);
	}

	private static int literalInt(Expression e, int none)
	{
		Object v = e instanceof ValueNode ? ((ValueNode) e).getValue() : null;
		return v == null ? none : new java.math.BigDecimal(v.toString().trim()).intValue();
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
