package RalbeNor;

import java.util.ArrayList;

/** A flat group of conditions under one operator (MATCH_ALL, MATCH_ANY, or null for a lone condition). */
public class FilterGroup
{
	private final String operator;
	private final ArrayList<Condition> conditions;

	public FilterGroup(String operator, ArrayList<Condition> conditions)
	{
		this.operator = operator;
		this.conditions = conditions;
	}

	public String getOperator()
	{
		return operator;
	}

	public ArrayList<Condition> getConditions()
	{
		return conditions;
	}
}
