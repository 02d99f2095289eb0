/*
 * Holds seven public boolean switches. The constructor turns on the first three and leaves the
 * other four off.
 */
package RalbeNor;

public class FeatureFlags
{

	public boolean firstOption;

	public boolean secondOption;

	public boolean thirdOption;

	public boolean fourthOption;

	public boolean fifthOption;

	public boolean sixthOption;

	public boolean seventhOption;

	public FeatureFlags()
	{
		firstOption = true;
		secondOption = true;
		thirdOption = true;
		fourthOption = false;
		fifthOption = false;
		sixthOption = false;
		seventhOption = false;
	}
}
