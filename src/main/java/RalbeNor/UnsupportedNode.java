package RalbeNor;

import java.sql.SQLFeatureNotSupportedException;

/** A part of the SQL the parser adapter has no node for; it keeps the text to name it. */
public class UnsupportedNode extends Expression
{
	private final String text;

	public UnsupportedNode(String text)
	{
		this.text = text;
	}

	@Override
	public String getName()
	{
		return text;
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		throw new SQLFeatureNotSupportedException("The expression '" + text + "' is not supported.", "0A000");
	}
}
