package RalbeNor;

import java.sql.Connection;
import java.sql.SQLException;

/** Helpers of the connect path. */
public class ConnectionUtils {

    /** The connection string the driver parses; it names no file, so it is returned unchanged. */
    public static String getFullPath(String database) {
        return database;
    }

    public static JdbcConnectionHandler getHandler(Connection c) {
        return c instanceof JDEdwardsConnection ? ((JDEdwardsConnection) c).getHandler() : null;
    }

    /**
     * A SQLException is returned as is, a SqlErrorBase converts itself, and any other exception
     * becomes a SQLException with its message (an ApiException's code as vendor code).
     */
    public static SQLException toSQLException(Exception e) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        if (e instanceof SqlErrorBase) {
            return ((SqlErrorBase) e).toSqlException();
        }
        int code = e instanceof ApiException ? ((ApiException) e).getCode() : 0;
        return new SQLException(StringUtil.getMessage(e), null, code, e);
    }
}
