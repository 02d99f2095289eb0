package RalbeNor;

/** A parsed SELECT over one table: select list, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT/OFFSET. */
public class SelectNode extends Expression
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

	public void setColumns(NodeList<Expression> columns)
	{
		this.columns = columns;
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

	public void setGroupByItems(NodeList<Expression> groupByItems)
	{
		this.groupByItems = groupByItems;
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
}
