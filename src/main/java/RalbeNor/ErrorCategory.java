package RalbeNor;

/** The area an error comes from. */
public enum ErrorCategory {
    DATA_SOURCE, METADATA, HTTP, SQL
}
