/*
 * Names three fill states, from empty through partial to full.
 */
package RalbeNor;

enum FillLevel
{
    Empty,
    Partial,
    Full
}
