package RalbeNor;

/**
 * The join that attaches a FROM node to the sources before it: the node is joined to
 * joinedTable with the type and condition (or USING columns).
 */
public class JoinClause
{
	private final JoinType joinType;
	private final ColumnDescriptor joinedTable;
	private final Expression condition;
	private final java.util.List<String> usingColumns;
	private final String alias;

	public JoinClause(JoinType joinType, ColumnDescriptor joinedTable, Expression condition, java.util.List<String> usingColumns, String alias)
	{
		this.joinType = joinType;
		this.joinedTable = joinedTable;
		this.condition = condition;
		this.usingColumns = usingColumns;
		this.alias = alias;
	}

	public JoinType getJoinType()
	{
		return joinType;
	}

	public ColumnDescriptor getJoinedTable()
	{
		return joinedTable;
	}

	public Expression getCondition()
	{
		return condition;
	}

	public java.util.List<String> getUsingColumns()
	{
		return usingColumns;
	}

	public String getAlias()
	{
		return alias;
	}
}
