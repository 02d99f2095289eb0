package RalbeNor;

/**
 * A source of a query block (table, derived table) and a node of the FROM tree: a node names a
 * table or holds a nested table, and may carry the join that attaches the next source.
 */
public class ColumnDescriptor implements Cloneable
{
	private String alias;
	private ColumnDescriptor table;
	private JoinClause join;
	private SelectNode subquery;

	/** A FROM item with its alias, nested table and join. */
	public ColumnDescriptor(String name, String alias, ColumnDescriptor table, JoinClause join)
	{
		this(name);
		this.alias = alias;
		this.table = table;
		this.join = join;
	}

	public String getAlias()
	{
		return alias;
	}

	public ColumnDescriptor getTable()
	{
		return table;
	}

	public boolean hasTable()
	{
		return table != null;
	}

	public JoinClause getJoin()
	{
		return join;
	}

	/** True when a join hangs on this node or on its nested table. */
	public boolean isJoined()
	{
		return join != null || (table != null && table.isJoined());
	}

	/** The subquery a derived source reads. */
	public SelectNode getSubquery()
	{
		return subquery;
	}

	public boolean isFunction()
	{
		return false;
	}

	public boolean isView()
	{
		return false;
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

	public static Builder builder(ColumnDescriptor node)
	{
		return new Builder((ColumnDescriptor) node.clone());
	}

	/** A derived source over the subquery. */
	public static Builder builder(SelectNode subquery)
	{
		ColumnDescriptor d = new ColumnDescriptor(null);
		d.subquery = subquery;
		d.setDerivedSource(new DerivedSource());
		return new Builder(d);
	}

	/** Builds a changed copy of a node. */
	public static class Builder
	{
		private final ColumnDescriptor node;

		Builder(ColumnDescriptor node)
		{
			this.node = node;
		}

		public Builder withAlias(String alias)
		{
			node.alias = alias;
			return this;
		}

		public Builder withTable(ColumnDescriptor table)
		{
			node.table = table;
			return this;
		}

		public Builder withJoin(JoinClause join)
		{
			node.join = join;
			return this;
		}

		public ColumnDescriptor build()
		{
			return node;
		}
	}

	private final String name;

	public ColumnDescriptor(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	private DerivedSource derivedSource;

	/** True for a derived table (subquery in FROM). */
	public boolean isDerived()
	{
		return derivedSource != null;
	}

	public DerivedSource getDerivedSource()
	{
		return derivedSource;
	}

	public void setDerivedSource(DerivedSource derivedSource)
	{
		this.derivedSource = derivedSource;
	}
}
