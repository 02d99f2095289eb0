package RalbeNor;

/** Decides whether a row passes, given the row of the enclosing group (or null). */
public interface RowPredicate
{
	boolean test(Row row, Row group) throws Exception;
}
