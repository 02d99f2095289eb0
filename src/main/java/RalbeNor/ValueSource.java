package RalbeNor;

/** Something values are read from. */
interface ValueSource
{
}
