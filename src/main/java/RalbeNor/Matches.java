package RalbeNor;

/** Match candidates of one position: lengths and distances minus one, count entries used. */
final class Matches
{
	final int[] lengths;
	final int[] distances;
	int count = 0;

	Matches(int countMax)
	{
		lengths = new int[countMax];
		distances = new int[countMax];
	}
}
