package RalbeNor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/// Runs a business function exposed as a stored procedure (ExposeBusinessFunctions=true) through
/// ServiceActionHandler: `{call name(?, ?)}` from prepareCall and `EXEC[UTE] name @p='v'` from a
/// Statement. The outputs come back as one result row and as out-parameters. The int-indexed setters
/// and the Statement members are JdePreparedStatement's; set binds the `?` markers here.
///
public class JdeCallableStatement extends JdePreparedStatement implements CallableStatement
{
  private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*call\\s+([^\\s(}]+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern EXEC = Pattern.compile("\\s*exec(?:ute)?\\s+([^\\s;]+)(.*?);?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern ARG = Pattern.compile("\\s*(?:@(\\w+)\\s*=\\s*)?('(?:[^']|'')*'|[^,]*?)\\s*(?:,|$)");

  private final String procedure;
  private final ArrayList<Object> args = new ArrayList<Object>();
  private final ArrayList<Integer> markers = new ArrayList<Integer>();
  private final Hashtable<String, Object> named = new Hashtable<String, Object>();
  private ResultSet[] results;

  public JdeCallableStatement(Connection connection, ServerConnection server, String sql) throws SQLException
  {
    super(connection, server, sql, 0);
    Matcher m = CALL.matcher(sql);
    if (!m.matches())
      throw new SQLException("Syntax error: expected {call name(...)}: " + sql);
    procedure = m.group(1);
    parseArgs(m.group(2), args, named);
    for (int i = 0; i < args.size(); i++)
    {
      if (args.get(i) == MARKER)
        markers.add(i);
    }
  }

  private static final Object MARKER = new Object();

  /// Splits `a, 'b', @p = 'c', ?` into positional and named values (? becomes MARKER).
  private static void parseArgs(String text, List<Object> positional, Map<String, Object> byName)
  {
    if (text == null || text.isBlank())
      return;
    Matcher m = ARG.matcher(text);
    for (int pos = 0; pos < text.length() && m.region(pos, text.length()).lookingAt() && m.end() > pos; pos = m.end())
    {
      String raw = m.group(2);
      Object value = "?".equals(raw) ? MARKER : raw.startsWith("'") ? raw.substring(1, raw.length() - 1).replace("''", "'") : "NULL".equalsIgnoreCase(raw) ? null : raw;
      if (m.group(1) != null)
        byName.put(m.group(1).toLowerCase(), value == null ? "" : value);
      else
        positional.add(value);
    }
  }

  /// Runs `EXEC name args` and returns the output row.
  public static ResultSet execute(ServerConnection server, String sql) throws SQLException
  {
    Matcher m = EXEC.matcher(sql);
    if (!m.matches())
      throw new SQLException("Syntax error: expected EXEC name [@parameter = value, ...]: " + sql);
    ArrayList<Object> positional = new ArrayList<Object>();
    Hashtable<String, Object> byName = new Hashtable<String, Object>();
    parseArgs(m.group(2), positional, byName);
    return call(server, m.group(1), positional, byName)[0];
  }

  /// Runs the procedure; returns the output row and the row of all parameters (outputs filled in).
  static ResultSet[] call(ServerConnection server, String name, List<Object> positional, Map<String, Object> byName) throws SQLException
  {
    try
    {
      ProcedureRecord proc = ConfigReader.getActionConfig((DataConnection) server, name);
      ControlConfig[] controls = ConfigReader.getControlsConfig(server, proc.getCatalog(), proc.getSchema(), proc.getName());
      DataSource ds = new DataSource();
      for (int i = 0; i < controls.length; i++)
      {
        Object value = i < positional.size() ? positional.get(i) : byName.get(controls[i].getFieldName().toLowerCase());
        if (value != null && value != MARKER)
          ds.setString(controls[i].getFieldName(), value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
      }
      new ServiceActionHandler().execute(server, new ActionInfo(proc.getName()), () -> ds);
      ResultRow row = ds.getRows().isEmpty() ? null : ds.getRows().get(0);
      ArrayList<String> outNames = new ArrayList<String>();
      ArrayList<Object> outValues = new ArrayList<Object>();
      String[] allNames = new String[controls.length];
      Object[] allValues = new Object[controls.length];
      for (int i = 0; i < controls.length; i++)
      {
        allNames[i] = controls[i].getFieldName();
        boolean output = controls[i].getIoType() != DatabaseMetaData.procedureColumnIn;
        allValues[i] = output ? convert(row == null ? null : row.getValue(allNames[i]), controls[i].getDataType()) : ds.getString(allNames[i]);
        if (output)
        {
          outNames.add(allNames[i]);
          outValues.add(allValues[i]);
        }
      }
      ResultSet all = JdeDatabaseMetaData.rows(allNames, allValues);
      all.next();
      return new ResultSet[] {JdeDatabaseMetaData.rows(outNames.toArray(new String[0]), outValues.toArray()), all};
    }
    catch (ApiException e)
    {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /// Converts an output value to the parameter's java.sql.Types type.
  private static Object convert(String value, int type)
  {
    if (StringUtil.isEmpty(value))
      return null;
    switch (type)
    {
      case Types.DATE: return Date.valueOf(value.length() == 8 ? value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6) : value);
      case Types.TIMESTAMP: return Timestamp.valueOf(value);
      case Types.DECIMAL: return new BigDecimal(value);
      case Types.BIGINT: return Long.valueOf(value);
      case Types.INTEGER: return Integer.valueOf(value);
      default: return value;
    }
  }

  @Override
  protected void set(int index, Object value) throws SQLException
  {
    args.set(column(index) - 1, value == null ? MARKER : value);
  }

  private void bind(String name, Object value)
  {
    named.put(name.toLowerCase(), value == null ? "" : value);
  }

  private ResultSet values() throws SQLException
  {
    if (results == null)
      throw new SQLException("The statement has not been executed.");
    return results[1];
  }

  private int column(int index) throws SQLException
  {
    if (index < 1 || index > markers.size())
      throw new SQLException("Parameter index out of range: " + index);
    return markers.get(index - 1) + 1;
  }

  public boolean execute() throws SQLException
  {
    results = call(server, procedure, args, named);
    return true;
  }

  public ResultSet executeQuery() throws SQLException
  {
    execute();
    return results[0];
  }

  public int executeUpdate() throws SQLException
  {
    execute();
    return -1;
  }

  public ResultSet getResultSet() throws SQLException { return results == null ? null : results[0]; }
  public boolean wasNull() throws SQLException { return values().wasNull(); }
  public void clearParameters() throws SQLException
  {
    for (int i : markers)
      args.set(i, MARKER);
    named.clear();
  }
  public Array getArray(String parameterName) throws SQLException { return values().getArray(parameterName); }
  public Array getArray(int parameterIndex) throws SQLException { return values().getArray(column(parameterIndex)); }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException { return values().getBigDecimal(parameterName); }
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return values().getBigDecimal(column(parameterIndex), scale); }
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return values().getBigDecimal(column(parameterIndex)); }
  public Blob getBlob(String parameterName) throws SQLException { return values().getBlob(parameterName); }
  public Blob getBlob(int parameterIndex) throws SQLException { return values().getBlob(column(parameterIndex)); }
  public boolean getBoolean(String parameterName) throws SQLException { return values().getBoolean(parameterName); }
  public boolean getBoolean(int parameterIndex) throws SQLException { return values().getBoolean(column(parameterIndex)); }
  public byte getByte(String parameterName) throws SQLException { return values().getByte(parameterName); }
  public byte getByte(int parameterIndex) throws SQLException { return values().getByte(column(parameterIndex)); }
  public byte[] getBytes(String parameterName) throws SQLException { return values().getBytes(parameterName); }
  public byte[] getBytes(int parameterIndex) throws SQLException { return values().getBytes(column(parameterIndex)); }
  public Reader getCharacterStream(String parameterName) throws SQLException { return values().getCharacterStream(parameterName); }
  public Reader getCharacterStream(int parameterIndex) throws SQLException { return values().getCharacterStream(column(parameterIndex)); }
  public Clob getClob(String parameterName) throws SQLException { return values().getClob(parameterName); }
  public Clob getClob(int parameterIndex) throws SQLException { return values().getClob(column(parameterIndex)); }
  public Date getDate(String parameterName, Calendar cal) throws SQLException { return values().getDate(parameterName, cal); }
  public Date getDate(String parameterName) throws SQLException { return values().getDate(parameterName); }
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return values().getDate(column(parameterIndex), cal); }
  public Date getDate(int parameterIndex) throws SQLException { return values().getDate(column(parameterIndex)); }
  public double getDouble(String parameterName) throws SQLException { return values().getDouble(parameterName); }
  public double getDouble(int parameterIndex) throws SQLException { return values().getDouble(column(parameterIndex)); }
  public float getFloat(String parameterName) throws SQLException { return values().getFloat(parameterName); }
  public float getFloat(int parameterIndex) throws SQLException { return values().getFloat(column(parameterIndex)); }
  public int getInt(String parameterName) throws SQLException { return values().getInt(parameterName); }
  public int getInt(int parameterIndex) throws SQLException { return values().getInt(column(parameterIndex)); }
  public long getLong(String parameterName) throws SQLException { return values().getLong(parameterName); }
  public long getLong(int parameterIndex) throws SQLException { return values().getLong(column(parameterIndex)); }
  public Reader getNCharacterStream(String parameterName) throws SQLException { return values().getNCharacterStream(parameterName); }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { return values().getNCharacterStream(column(parameterIndex)); }
  public NClob getNClob(String parameterName) throws SQLException { return values().getNClob(parameterName); }
  public NClob getNClob(int parameterIndex) throws SQLException { return values().getNClob(column(parameterIndex)); }
  public String getNString(String parameterName) throws SQLException { return values().getNString(parameterName); }
  public String getNString(int parameterIndex) throws SQLException { return values().getNString(column(parameterIndex)); }
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return values().getObject(parameterName, type); }
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return values().getObject(parameterName, map); }
  public Object getObject(String parameterName) throws SQLException { return values().getObject(parameterName); }
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return values().getObject(column(parameterIndex), type); }
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return values().getObject(column(parameterIndex), map); }
  public Object getObject(int parameterIndex) throws SQLException { return values().getObject(column(parameterIndex)); }
  public Ref getRef(String parameterName) throws SQLException { return values().getRef(parameterName); }
  public Ref getRef(int parameterIndex) throws SQLException { return values().getRef(column(parameterIndex)); }
  public RowId getRowId(String parameterName) throws SQLException { return values().getRowId(parameterName); }
  public RowId getRowId(int parameterIndex) throws SQLException { return values().getRowId(column(parameterIndex)); }
  public SQLXML getSQLXML(String parameterName) throws SQLException { return values().getSQLXML(parameterName); }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { return values().getSQLXML(column(parameterIndex)); }
  public short getShort(String parameterName) throws SQLException { return values().getShort(parameterName); }
  public short getShort(int parameterIndex) throws SQLException { return values().getShort(column(parameterIndex)); }
  public String getString(String parameterName) throws SQLException { return values().getString(parameterName); }
  public String getString(int parameterIndex) throws SQLException { return values().getString(column(parameterIndex)); }
  public Time getTime(String parameterName, Calendar cal) throws SQLException { return values().getTime(parameterName, cal); }
  public Time getTime(String parameterName) throws SQLException { return values().getTime(parameterName); }
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return values().getTime(column(parameterIndex), cal); }
  public Time getTime(int parameterIndex) throws SQLException { return values().getTime(column(parameterIndex)); }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return values().getTimestamp(parameterName, cal); }
  public Timestamp getTimestamp(String parameterName) throws SQLException { return values().getTimestamp(parameterName); }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return values().getTimestamp(column(parameterIndex), cal); }
  public Timestamp getTimestamp(int parameterIndex) throws SQLException { return values().getTimestamp(column(parameterIndex)); }
  public URL getURL(String parameterName) throws SQLException { return values().getURL(parameterName); }
  public URL getURL(int parameterIndex) throws SQLException { return values().getURL(column(parameterIndex)); }
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { }
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { }
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException { }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { column(parameterIndex); }
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { column(parameterIndex); }
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { column(parameterIndex); }
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { bind(parameterName, x); }
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { bind(parameterName, x); }
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { bind(parameterName, x); }
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { bind(parameterName, x); }
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { bind(parameterName, x); }
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { bind(parameterName, x); }
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { bind(parameterName, x); }
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { bind(parameterName, inputStream); }
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException { bind(parameterName, inputStream); }
  public void setBlob(String parameterName, Blob x) throws SQLException { bind(parameterName, x); }
  public void setBoolean(String parameterName, boolean x) throws SQLException { bind(parameterName, x); }
  public void setByte(String parameterName, byte x) throws SQLException { bind(parameterName, x); }
  public void setBytes(String parameterName, byte[] x) throws SQLException { bind(parameterName, x); }
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { bind(parameterName, reader); }
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { bind(parameterName, reader); }
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException { bind(parameterName, reader); }
  public void setClob(String parameterName, Reader reader, long length) throws SQLException { bind(parameterName, reader); }
  public void setClob(String parameterName, Reader reader) throws SQLException { bind(parameterName, reader); }
  public void setClob(String parameterName, Clob x) throws SQLException { bind(parameterName, x); }
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { bind(parameterName, x); }
  public void setDate(String parameterName, Date x) throws SQLException { bind(parameterName, x); }
  public void setDouble(String parameterName, double x) throws SQLException { bind(parameterName, x); }
  public void setFloat(String parameterName, float x) throws SQLException { bind(parameterName, x); }
  public void setInt(String parameterName, int x) throws SQLException { bind(parameterName, x); }
  public void setLong(String parameterName, long x) throws SQLException { bind(parameterName, x); }
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { bind(parameterName, value); }
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException { bind(parameterName, value); }
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException { bind(parameterName, reader); }
  public void setNClob(String parameterName, Reader reader) throws SQLException { bind(parameterName, reader); }
  public void setNClob(String parameterName, NClob value) throws SQLException { bind(parameterName, value); }
  public void setNString(String parameterName, String value) throws SQLException { bind(parameterName, value); }
  @Override public void setNString(int parameterIndex, String value) throws SQLException { set(parameterIndex, value); }
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { bind(parameterName, null); }
  public void setNull(String parameterName, int sqlType) throws SQLException { bind(parameterName, null); }
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { bind(parameterName, x); }
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { bind(parameterName, x); }
  public void setObject(String parameterName, Object x) throws SQLException { bind(parameterName, x); }
  public void setRowId(String parameterName, RowId x) throws SQLException { bind(parameterName, x); }
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { bind(parameterName, xmlObject); }
  public void setShort(String parameterName, short x) throws SQLException { bind(parameterName, x); }
  public void setString(String parameterName, String x) throws SQLException { bind(parameterName, x); }
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { bind(parameterName, x); }
  public void setTime(String parameterName, Time x) throws SQLException { bind(parameterName, x); }
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { bind(parameterName, x); }
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException { bind(parameterName, x); }
  public void setURL(String parameterName, URL val) throws SQLException { bind(parameterName, val); }
}
