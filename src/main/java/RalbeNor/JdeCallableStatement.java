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
  public Array getArray(String p0) throws SQLException { return values().getArray(p0); }
  public Array getArray(int p0) throws SQLException { return values().getArray(column(p0)); }
  public BigDecimal getBigDecimal(String p0) throws SQLException { return values().getBigDecimal(p0); }
  public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { return values().getBigDecimal(column(p0), p1); }
  public BigDecimal getBigDecimal(int p0) throws SQLException { return values().getBigDecimal(column(p0)); }
  public Blob getBlob(String p0) throws SQLException { return values().getBlob(p0); }
  public Blob getBlob(int p0) throws SQLException { return values().getBlob(column(p0)); }
  public boolean getBoolean(String p0) throws SQLException { return values().getBoolean(p0); }
  public boolean getBoolean(int p0) throws SQLException { return values().getBoolean(column(p0)); }
  public byte getByte(String p0) throws SQLException { return values().getByte(p0); }
  public byte getByte(int p0) throws SQLException { return values().getByte(column(p0)); }
  public byte[] getBytes(String p0) throws SQLException { return values().getBytes(p0); }
  public byte[] getBytes(int p0) throws SQLException { return values().getBytes(column(p0)); }
  public Reader getCharacterStream(String p0) throws SQLException { return values().getCharacterStream(p0); }
  public Reader getCharacterStream(int p0) throws SQLException { return values().getCharacterStream(column(p0)); }
  public Clob getClob(String p0) throws SQLException { return values().getClob(p0); }
  public Clob getClob(int p0) throws SQLException { return values().getClob(column(p0)); }
  public Date getDate(String p0, Calendar p1) throws SQLException { return values().getDate(p0, p1); }
  public Date getDate(String p0) throws SQLException { return values().getDate(p0); }
  public Date getDate(int p0, Calendar p1) throws SQLException { return values().getDate(column(p0), p1); }
  public Date getDate(int p0) throws SQLException { return values().getDate(column(p0)); }
  public double getDouble(String p0) throws SQLException { return values().getDouble(p0); }
  public double getDouble(int p0) throws SQLException { return values().getDouble(column(p0)); }
  public float getFloat(String p0) throws SQLException { return values().getFloat(p0); }
  public float getFloat(int p0) throws SQLException { return values().getFloat(column(p0)); }
  public int getInt(String p0) throws SQLException { return values().getInt(p0); }
  public int getInt(int p0) throws SQLException { return values().getInt(column(p0)); }
  public long getLong(String p0) throws SQLException { return values().getLong(p0); }
  public long getLong(int p0) throws SQLException { return values().getLong(column(p0)); }
  public Reader getNCharacterStream(String p0) throws SQLException { return values().getNCharacterStream(p0); }
  public Reader getNCharacterStream(int p0) throws SQLException { return values().getNCharacterStream(column(p0)); }
  public NClob getNClob(String p0) throws SQLException { return values().getNClob(p0); }
  public NClob getNClob(int p0) throws SQLException { return values().getNClob(column(p0)); }
  public String getNString(String p0) throws SQLException { return values().getNString(p0); }
  public String getNString(int p0) throws SQLException { return values().getNString(column(p0)); }
  public <T> T getObject(String p0, Class<T> p1) throws SQLException { return values().getObject(p0, p1); }
  public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { return values().getObject(p0, p1); }
  public Object getObject(String p0) throws SQLException { return values().getObject(p0); }
  public <T> T getObject(int p0, Class<T> p1) throws SQLException { return values().getObject(column(p0), p1); }
  public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { return values().getObject(column(p0), p1); }
  public Object getObject(int p0) throws SQLException { return values().getObject(column(p0)); }
  public Ref getRef(String p0) throws SQLException { return values().getRef(p0); }
  public Ref getRef(int p0) throws SQLException { return values().getRef(column(p0)); }
  public RowId getRowId(String p0) throws SQLException { return values().getRowId(p0); }
  public RowId getRowId(int p0) throws SQLException { return values().getRowId(column(p0)); }
  public SQLXML getSQLXML(String p0) throws SQLException { return values().getSQLXML(p0); }
  public SQLXML getSQLXML(int p0) throws SQLException { return values().getSQLXML(column(p0)); }
  public short getShort(String p0) throws SQLException { return values().getShort(p0); }
  public short getShort(int p0) throws SQLException { return values().getShort(column(p0)); }
  public String getString(String p0) throws SQLException { return values().getString(p0); }
  public String getString(int p0) throws SQLException { return values().getString(column(p0)); }
  public Time getTime(String p0, Calendar p1) throws SQLException { return values().getTime(p0, p1); }
  public Time getTime(String p0) throws SQLException { return values().getTime(p0); }
  public Time getTime(int p0, Calendar p1) throws SQLException { return values().getTime(column(p0), p1); }
  public Time getTime(int p0) throws SQLException { return values().getTime(column(p0)); }
  public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { return values().getTimestamp(p0, p1); }
  public Timestamp getTimestamp(String p0) throws SQLException { return values().getTimestamp(p0); }
  public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { return values().getTimestamp(column(p0), p1); }
  public Timestamp getTimestamp(int p0) throws SQLException { return values().getTimestamp(column(p0)); }
  public URL getURL(String p0) throws SQLException { return values().getURL(p0); }
  public URL getURL(int p0) throws SQLException { return values().getURL(column(p0)); }
  public void registerOutParameter(String p0, int p1, String p2) throws SQLException { }
  public void registerOutParameter(String p0, int p1, int p2) throws SQLException { }
  public void registerOutParameter(String p0, int p1) throws SQLException { }
  public void registerOutParameter(int p0, int p1, String p2) throws SQLException { column(p0); }
  public void registerOutParameter(int p0, int p1, int p2) throws SQLException { column(p0); }
  public void registerOutParameter(int p0, int p1) throws SQLException { column(p0); }
  public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException { bind(p0, p1); }
  public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException { bind(p0, p1); }
  public void setAsciiStream(String p0, InputStream p1) throws SQLException { bind(p0, p1); }
  public void setBigDecimal(String p0, BigDecimal p1) throws SQLException { bind(p0, p1); }
  public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException { bind(p0, p1); }
  public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException { bind(p0, p1); }
  public void setBinaryStream(String p0, InputStream p1) throws SQLException { bind(p0, p1); }
  public void setBlob(String p0, InputStream p1, long p2) throws SQLException { bind(p0, p1); }
  public void setBlob(String p0, InputStream p1) throws SQLException { bind(p0, p1); }
  public void setBlob(String p0, Blob p1) throws SQLException { bind(p0, p1); }
  public void setBoolean(String p0, boolean p1) throws SQLException { bind(p0, p1); }
  public void setByte(String p0, byte p1) throws SQLException { bind(p0, p1); }
  public void setBytes(String p0, byte[] p1) throws SQLException { bind(p0, p1); }
  public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException { bind(p0, p1); }
  public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException { bind(p0, p1); }
  public void setCharacterStream(String p0, Reader p1) throws SQLException { bind(p0, p1); }
  public void setClob(String p0, Reader p1, long p2) throws SQLException { bind(p0, p1); }
  public void setClob(String p0, Reader p1) throws SQLException { bind(p0, p1); }
  public void setClob(String p0, Clob p1) throws SQLException { bind(p0, p1); }
  public void setDate(String p0, Date p1, Calendar p2) throws SQLException { bind(p0, p1); }
  public void setDate(String p0, Date p1) throws SQLException { bind(p0, p1); }
  public void setDouble(String p0, double p1) throws SQLException { bind(p0, p1); }
  public void setFloat(String p0, float p1) throws SQLException { bind(p0, p1); }
  public void setInt(String p0, int p1) throws SQLException { bind(p0, p1); }
  public void setLong(String p0, long p1) throws SQLException { bind(p0, p1); }
  public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException { bind(p0, p1); }
  public void setNCharacterStream(String p0, Reader p1) throws SQLException { bind(p0, p1); }
  public void setNClob(String p0, Reader p1, long p2) throws SQLException { bind(p0, p1); }
  public void setNClob(String p0, Reader p1) throws SQLException { bind(p0, p1); }
  public void setNClob(String p0, NClob p1) throws SQLException { bind(p0, p1); }
  public void setNString(String p0, String p1) throws SQLException { bind(p0, p1); }
  @Override public void setNString(int p0, String p1) throws SQLException { set(p0, p1); }
  public void setNull(String p0, int p1, String p2) throws SQLException { bind(p0, null); }
  public void setNull(String p0, int p1) throws SQLException { bind(p0, null); }
  public void setObject(String p0, Object p1, int p2, int p3) throws SQLException { bind(p0, p1); }
  public void setObject(String p0, Object p1, int p2) throws SQLException { bind(p0, p1); }
  public void setObject(String p0, Object p1) throws SQLException { bind(p0, p1); }
  public void setRowId(String p0, RowId p1) throws SQLException { bind(p0, p1); }
  public void setSQLXML(String p0, SQLXML p1) throws SQLException { bind(p0, p1); }
  public void setShort(String p0, short p1) throws SQLException { bind(p0, p1); }
  public void setString(String p0, String p1) throws SQLException { bind(p0, p1); }
  public void setTime(String p0, Time p1, Calendar p2) throws SQLException { bind(p0, p1); }
  public void setTime(String p0, Time p1) throws SQLException { bind(p0, p1); }
  public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException { bind(p0, p1); }
  public void setTimestamp(String p0, Timestamp p1) throws SQLException { bind(p0, p1); }
  public void setURL(String p0, URL p1) throws SQLException { bind(p0, p1); }
}
