/*
 * Wraps a JDBC ResultSetMetaData and forwards every interface method to it unchanged, each call
 * running inside its own CallScope. The scope is opened in a try-with-resources block, so it is
 * closed after the wrapped call returns or throws. Arguments, return values and any SQLException
 * pass through untouched. getImpl and isProxyFor expose the wrapped object for callers that work
 * through JdbcProxy.
 */
package RalbeNor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This class is a proxy for a ResultSetMetadata. Every call runs inside a CallScope.
 */
public class ResultSetMetaDataProxy implements JdbcProxy, ResultSetMetaData
{
  /**
   * The wrapped metadata, fixed at construction; every forwarding method reads it and none
   * replaces it.
   */
  private final ResultSetMetaData mResultSetMetaData;

  public ResultSetMetaDataProxy(ResultSetMetaData resultSetMetaData)
  {
    mResultSetMetaData = resultSetMetaData;
  }

  /**
   * The cast is unchecked and erased, so a wrong T fails with ClassCastException at the caller's
   * assignment, not inside this method.
   */
  @Override
  public <T> T getImpl()
  {
    return (T)mResultSetMetaData;
  }

  /**
   * Tests the wrapped object, not this proxy, so it also matches supertypes:
   * ResultSetMetaData.class gives true for any wrapped metadata.
   */
  @Override
  public boolean isProxyFor(Class<?> aClass)
  {
    return aClass.isInstance(mResultSetMetaData);
  }

  /**
   * Pattern shared by the methods below: the value is computed first, then the scope closes as the
   * try block exits, and on failure the SQLException reaches the caller after the scope closes.
   */
  @Override
  public int getColumnCount() throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnCount();
    }
  }

  /**
   * The column index goes to the wrapped object unchanged, so it keeps JDBC's 1-based numbering:
   * the first column is 1.
   */
  @Override
  public boolean isAutoIncrement(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isAutoIncrement(i);
    }
  }

  @Override
  public boolean isCaseSensitive(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isCaseSensitive(i);
    }
  }

  @Override
  public boolean isSearchable(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isSearchable(i);
    }
  }

  @Override
  public boolean isCurrency(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isCurrency(i);
    }
  }

  /**
   * Returns the wrapped int as is, one of ResultSetMetaData's columnNoNulls, columnNullable or
   * columnNullableUnknown constants.
   */
  @Override
  public int isNullable(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isNullable(i);
    }
  }

  @Override
  public boolean isSigned(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isSigned(i);
    }
  }

  @Override
  public int getColumnDisplaySize(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnDisplaySize(i);
    }
  }

  @Override
  public String getColumnLabel(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnLabel(i);
    }
  }

  @Override
  public String getColumnName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnName(i);
    }
  }

  @Override
  public String getSchemaName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getSchemaName(i);
    }
  }

  @Override
  public int getPrecision(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getPrecision(i);
    }
  }

  @Override
  public int getScale(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getScale(i);
    }
  }

  @Override
  public String getTableName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getTableName(i);
    }
  }

  @Override
  public String getCatalogName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getCatalogName(i);
    }
  }

  /**
   * The result is a java.sql.Types code, e.g. Types.VARCHAR, passed through without mapping.
   */
  @Override
  public int getColumnType(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnType(i);
    }
  }

  @Override
  public String getColumnTypeName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnTypeName(i);
    }
  }

  @Override
  public boolean isReadOnly(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isReadOnly(i);
    }
  }

  @Override
  public boolean isWritable(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isWritable(i);
    }
  }

  @Override
  public boolean isDefinitelyWritable(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isDefinitelyWritable(i);
    }
  }

  @Override
  public String getColumnClassName(int i) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.getColumnClassName(i);
    }
  }

  /**
   * Unwrapping is answered by the wrapped object alone, so this proxy's own class is never checked
   * here.
   */
  @Override
  public <T> T unwrap(Class<T> aClass) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.unwrap(aClass);
    }
  }

  /**
   * As with unwrap, the answer depends only on the wrapped object; isProxyFor is the check that
   * needs no SQLException handling.
   */
  @Override
  public boolean isWrapperFor(Class<?> aClass) throws SQLException
  {
    try (CallScope scope = CallScope.open()) {
      return mResultSetMetaData.isWrapperFor(aClass);
    }
  }
}
