package RalbeNor;

import java.util.ArrayList;

/** The rows of one window partition, in arrival order. */
public class RowList extends ArrayList<Row>
{
	public Row getAt(int index)
	{
		return get(index);
	}
}
