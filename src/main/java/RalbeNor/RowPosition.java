package RalbeNor;

/** The place of a row in a window partition. */
public class RowPosition
{
}
