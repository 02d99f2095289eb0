package RalbeNor;

import java.util.ArrayList;

/** Conditions joined by the match type (MATCH_ALL, MATCH_ANY, or none for one condition). */
public class MatchQuery extends Query
{
	public String matchType;
	public ArrayList<Condition> conditions;
}
