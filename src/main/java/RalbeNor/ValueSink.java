package RalbeNor;

/** Something values are written to. */
interface ValueSink
{
}
