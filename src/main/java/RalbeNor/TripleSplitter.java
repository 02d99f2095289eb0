/*
 * Single-method interface taking two separator strings and a line, returning String array.
 */
package RalbeNor;

public interface TripleSplitter {

    String[] splitThree(String oldSeparator, String currentLine, String newRegex);

}
