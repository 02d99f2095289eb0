package RalbeNor;

/** Base of the X12 schema nodes. */
abstract class SchemaElement
{
}
