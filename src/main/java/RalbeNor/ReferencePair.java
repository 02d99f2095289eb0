/*
 * The parent column is stored as first and the child as second, both set in the constructor and
 * then only read through the two getters.
 */
package RalbeNor;

/**
 * Holds a pair of column references.
 */
class ReferencePair
{
	public ReferencePair(ColumnDescriptor parent, ColumnDescriptor child)
	{
		first = parent;
		second = child;
	}

	public ColumnDescriptor getFirst()
	{
		return this.first;
	}

	public ColumnDescriptor getSecond()
	{
		return this.second;
	}

	private ColumnDescriptor first;
	private ColumnDescriptor second;
}
