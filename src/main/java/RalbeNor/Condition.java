package RalbeNor;

/** One data-service condition: a control id, an operator and its values. */
public class Condition
{
	public String controlId;
	public String operator;
	public String aggregation;
	public String[] values;
	public String[] valueTypes;
}
