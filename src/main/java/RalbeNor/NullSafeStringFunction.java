package RalbeNor;

public class NullSafeStringFunction extends FunctionBase implements
		StringFunction
{

	@Override
	public String apply(String value, String args[])
		throws ApiException
	{
		// Empty input gives an empty string. The trim defaults to true when no argument is
		// given.
		if (StringUtil.isEmpty(value))
		{
			return "";
		}
		else
		{
			boolean trim = args.length > 0 ? StringUtil.toBoolean(args[0], true) : true;
			return StringUtil.transform(value, trim);
		}
	}
}
