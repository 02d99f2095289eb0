package RalbeNor;

import java.util.ArrayList;
import java.util.Collection;

/** An ordered list of nodes. */
public class NodeList<T> extends ArrayList<T>
{
	public NodeList()
	{
	}

	public NodeList(Collection<? extends T> items)
	{
		super(items);
	}
}
