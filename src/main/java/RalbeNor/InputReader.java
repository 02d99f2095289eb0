package RalbeNor;

/**
 * A reader opened over a component's input; closed when the input is replaced.
 */
interface InputReader extends AutoCloseable
{
}
