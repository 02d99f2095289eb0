package RalbeNor;

/** Operator joining two conditions. */
public enum LogicalOperator
{
	And,
	Or
}
