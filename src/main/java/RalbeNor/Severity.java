package RalbeNor;

/** Severity of a reported diagnostic. */
public enum Severity
{
	WARNING,
	ERROR
}
