package RalbeNor;

import java.util.ArrayList;

/** Sub-queries joined by each part's AND or OR. */
public class ComplexQuery extends Query
{
	public ArrayList<ComplexPart> parts;
}
