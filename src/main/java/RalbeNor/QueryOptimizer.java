package RalbeNor;

/** The planner a window function belongs to; handed on. */
public interface QueryOptimizer
{
}
