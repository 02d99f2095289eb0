package RalbeNor;

import java.util.List;

/**
 * Returns the identity column value of the current result set row.
 */
class ScopeIdentityFunction extends FunctionInfo
{
    public ScopeIdentityFunction()
    {
        super("SCOPE_IDENTITY", 12, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext scx, Object[] args) throws Exception
    {
        DataConnection conn = scx.getConnection();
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
                        String valueLastForId = recs[x].getName();
                        List skinnyArrManyParams = rsi.getRows();
                        if(skinnyArrManyParams != null && skinnyArrManyParams.size() > 0 && valueLastForId != null)
                        {
                            return ((ResultRow) skinnyArrManyParams.get(0)).getValue(valueLastForId.toLowerCase());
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
