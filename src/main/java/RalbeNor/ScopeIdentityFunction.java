package RalbeNor;

import java.sql.Types;
import java.util.List;

/**
 * Returns the identity column value of the current result set row.
 */
class ScopeIdentityFunction extends FunctionInfo
{
    public ScopeIdentityFunction()
    {
        super("SCOPE_IDENTITY", Types.VARCHAR, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        DataConnection conn = ctx.getConnection();
        // Only a ServerConnection carries result set info; any other connection yields null.
        if(conn instanceof ServerConnection)
        {
            ServerConnection serverConn = (ServerConnection) conn;

            ResultSetInfo rsi = serverConn.getResultSetInfo();

            // Bail out if there is no result set info or it names no table
            if(rsi == null || ConfigSettings.isEmpty(rsi.getTable()))
                return null;

            try
            {
                ExecutionContext[] recs = conn.getColumns(rsi.getCatalog(), rsi.getSchema(), rsi.getTable());

                // Only identity columns are considered. The value comes from the first row and is
                // looked up by the lowercased column name.
                for(int x=0; recs != null && x < recs.length; x++)
                {
                    if(recs[x].isIdentity())
                    {
                        String columnName = recs[x].getName();
                        List rows = rsi.getRows();
                        if(rows != null && rows.size() > 0 && columnName != null)
                        {
                            return ((ResultRow) rows.get(0)).getValue(columnName.toLowerCase());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // a failed lookup yields no value
            }
        }
        
        return null;
    }
}
