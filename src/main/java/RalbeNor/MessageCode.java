package RalbeNor;

/** Codes of the warnings a connection reports. */
public enum MessageCode {
    DECIMALS_NOT_FOUND,
    /** A WHERE whose values contradict each other (a = 1 AND a = 2): no row can match. */
    CONTRADICTION("The WHERE clause holds contradictory values and matches no rows."),
    /** The parts of the propagation warning: PREFIX + propagated SQL + MIDDLE + plain SQL + SUFFIX. */
    PREFIX("The WHERE clause is evaluated as "),
    MIDDLE(" instead of "),
    SUFFIX(".");

    private final String text;

    MessageCode() {
        this("");
    }

    MessageCode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The code's text followed by the message. */
    public String withMessage(String message) {
        return text + message;
    }
}
