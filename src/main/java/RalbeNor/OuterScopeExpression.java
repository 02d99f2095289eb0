package RalbeNor;

/** An expression that refers to the enclosing query's scope, not to the current row. */
public abstract class OuterScopeExpression extends Expression
{
}
