/*
 * Joins ValueSource and ValueSink into one type and adds no members.
 */
package RalbeNor;

interface ChainedContext extends ValueSource, ValueSink { }
