/*
 * Callback contract for setting a flag, checking, resolving values and accepting rows.
 */
package RalbeNor;

interface ResultHandler {

  void setFlag (boolean valid) throws Exception;

  boolean check () throws Exception;

  String resolve (String value) throws Exception;

  boolean accept(ResultRow record);
}
