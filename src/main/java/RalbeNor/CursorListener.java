package RalbeNor;

/** Receives the rows a cursor delivers, one value array per row. */
public interface CursorListener
{
	void onRows(Object[] values) throws Exception;

	/** Names the object the rows are delivered for. */
	void setTarget(String target);
}
