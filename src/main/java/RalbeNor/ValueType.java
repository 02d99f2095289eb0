package RalbeNor;

/** How JsonRequestBuilder writes a value: a JSON string, a boolean, or an id (a number when numeric). */
public enum ValueType {
    STRING, BOOLEAN, ID
}
