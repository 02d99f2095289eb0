/*
 * Base for SQL-related API exceptions that carry an error class and an SQL state. Subclasses turn
 * them into a JDBC SQLException.
 */
package RalbeNor;

import java.sql.SQLException;

public abstract class SqlErrorBase extends ApiException
{
    protected int errorClass;
    protected String sqlState;

    protected SqlErrorBase()
    {
    }

    protected SqlErrorBase(String message)
    {
        super(message);
    }
    
    public abstract SQLException toSqlException();
    
    @Override
    public String toString()
    {
        // A non-empty SQL state takes precedence, as in "SQLState HY000: msg". Otherwise the
        // numeric class is shown, as in "Class 0 error: msg".
        if (!ConfigSettings.isEmpty(sqlState))
            return "SQLState " + sqlState + ": " + getMessage();
        else
            return "Class " + errorClass + " error: " + getMessage();
    }
}
