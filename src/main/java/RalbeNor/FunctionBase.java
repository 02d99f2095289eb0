package RalbeNor;

/** Base of the string formatter functions. */
public abstract class FunctionBase
{
}
