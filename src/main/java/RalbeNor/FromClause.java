package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/** The FROM clause of a query block: its table sources. */
public class FromClause
{
	private final List<ColumnDescriptor> tables = new ArrayList<>();

	public List<ColumnDescriptor> getTables()
	{
		return tables;
	}
}
