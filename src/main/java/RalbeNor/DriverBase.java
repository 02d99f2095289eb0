package RalbeNor;

import java.sql.SQLException;
import java.util.HashSet;

/** Base of the driver: the check of the connection property names. */
public abstract class DriverBase {

    /** Throws a SQLException naming the property when it is not one of the valid names. */
    protected void checkPropertyName(HashSet<String> validNames, String name) throws SQLException {
        if (!validNames.contains(name)) {
            throw new SQLException("The connection property '" + name + "' is not valid.");
        }
    }
}
