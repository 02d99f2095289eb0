package RalbeNor;

import java.util.List;

/** One side of a comparison as ConfigReader.readFilterArgs reads it: a column, a value or a value list. */
public class ConditionArgs
{
	public ExecutionContext column;
	public String value;
	public List<String> values;

	public String getValue()
	{
		return value;
	}

	public List<String> getValues()
	{
		return values;
	}
}
