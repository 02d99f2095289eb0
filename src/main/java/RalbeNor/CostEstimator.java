package RalbeNor;

/** Estimates the cost of an input; the iterators hand it on. */
public interface CostEstimator
{
}
