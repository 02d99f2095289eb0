/*
 * Declares a single callback that receives a range of a char array.
 */
package RalbeNor;

public interface CharSink {
	public void writeChars(char cbuf[], int off, int len) throws Exception;
}
