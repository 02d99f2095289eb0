package RalbeNor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/// A prepared SELECT: `?` markers take the values set with setString, setInt, setDate, ...
/// in order; executeQuery binds them into the parsed statement (as literals) and runs it.
///
public class JdePreparedStatement extends JdeStatement implements PreparedStatement
{
  private final String sql;
  private final ArrayList<Object> parameters;

  public JdePreparedStatement(Connection connection, ServerConnection server, String sql) throws SQLException
  {
    this(connection, server, sql, QueryParser.countParameters(sql));
  }

  /// For a subclass whose statement is not a SELECT (JdeCallableStatement): it overrides set.
  protected JdePreparedStatement(Connection connection, ServerConnection server, String sql, int parameterCount)
  {
    super(connection, server);
    this.sql = sql;
    parameters = new ArrayList<Object>(Collections.nCopies(parameterCount, QueryParser.NO_VALUE));
  }

  protected void set(int index, Object value) throws SQLException
  {
    checkOpen();
    if (index < 1 || index > parameters.size())
      throw new SQLException("Parameter index " + index + " is out of range (1.." + parameters.size() + ").", "07009");
    parameters.set(index - 1, value);
  }

  @Override public ResultSet executeQuery() throws SQLException { return run(sql, parameters); }
  @Override public boolean execute() throws SQLException { executeQuery(); return true; }
  @Override public int executeUpdate() throws SQLException { return executeUpdate(sql); }
  @Override public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("executeQuery(String) cannot be called on a PreparedStatement.", "HY000"); }
  @Override public boolean execute(String sql) throws SQLException { throw new SQLException("execute(String) cannot be called on a PreparedStatement.", "HY000"); }
  @Override public void clearParameters() throws SQLException { Collections.fill(parameters, QueryParser.NO_VALUE); }
  @Override public ResultSetMetaData getMetaData() throws SQLException { return null; }
  @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("getParameterMetaData"); }
  @Override public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
  @Override public void setNull(int index, int sqlType, String typeName) throws SQLException { set(index, null); }
  @Override public void setString(int index, String x) throws SQLException { set(index, x); }
  @Override public void setInt(int index, int x) throws SQLException { set(index, x); }
  @Override public void setLong(int index, long x) throws SQLException { set(index, x); }
  @Override public void setShort(int index, short x) throws SQLException { set(index, x); }
  @Override public void setByte(int index, byte x) throws SQLException { set(index, x); }
  @Override public void setBoolean(int index, boolean x) throws SQLException { set(index, x); }
  @Override public void setDouble(int index, double x) throws SQLException { set(index, x); }
  @Override public void setFloat(int index, float x) throws SQLException { set(index, x); }
  @Override public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, x); }
  @Override public void setDate(int index, Date x) throws SQLException { set(index, x); }
  @Override public void setDate(int index, Date x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setTime(int index, Time x) throws SQLException { set(index, x); }
  @Override public void setTime(int index, Time x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, x); }
  @Override public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType) throws SQLException { set(index, x); }
  @Override public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException { set(index, x); }
  @Override public void addBatch() throws SQLException { throw unsupported("addBatch"); }
  @Override public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported("setArray"); }
  @Override public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setAsciiStream"); }
  @Override public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("setAsciiStream"); }
  @Override public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("setAsciiStream"); }
  @Override public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setBinaryStream"); }
  @Override public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("setBinaryStream"); }
  @Override public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("setBinaryStream"); }
  @Override public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported("setBlob"); }
  @Override public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported("setBlob"); }
  @Override public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported("setBlob"); }
  @Override public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported("setBytes"); }
  @Override public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported("setCharacterStream"); }
  @Override public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setCharacterStream"); }
  @Override public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setCharacterStream"); }
  @Override public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setClob"); }
  @Override public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setClob"); }
  @Override public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported("setClob"); }
  @Override public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw unsupported("setNCharacterStream"); }
  @Override public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw unsupported("setNCharacterStream"); }
  @Override public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setNClob"); }
  @Override public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setNClob"); }
  @Override public void setNClob(int parameterIndex, NClob value) throws SQLException { throw unsupported("setNClob"); }
  @Override public void setNString(int parameterIndex, String value) throws SQLException { throw unsupported("setNString"); }
  @Override public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported("setRef"); }
  @Override public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported("setRowId"); }
  @Override public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported("setSQLXML"); }
  @Override public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported("setURL"); }
  @SuppressWarnings("deprecation") @Override public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setUnicodeStream"); }
}
