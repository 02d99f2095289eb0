package RalbeNor;

/** Base of the plain string-holder structs. */
public abstract class StructBase
{
}
