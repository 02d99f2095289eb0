package RalbeNor;

/** A formatter applied to a string value with its text arguments. */
public interface StringFunction
{
	String apply(String value, String[] args) throws ApiException;
}
