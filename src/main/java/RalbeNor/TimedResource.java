/*
 * Interface for a resource that can be released and that reports its elapsed time in milliseconds.
 */
package RalbeNor;

interface TimedResource {

    public void release() throws RuntimeException;

    public long elapsedMillis();
}
