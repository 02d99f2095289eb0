/*
 * Evaluates the system variable named by its first argument; only @@ROWCOUNT, matched in any case,
 * is recognised, and every other name gives null.
 */
package RalbeNor;

import java.sql.Types;

class RowCountVariableFunction extends FunctionInfo
{
	public RowCountVariableFunction()
	{
		super("SYSTEM_VARIABLE", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		if (args != null && args.length > 0)
		{
			ResultSetInfo resultSetInfo = null;
			if (context != null)
			{
				SchemaMetadataAccess schemaAccess = (SchemaMetadataAccess)context.getSchemaAccess();
				if (schemaAccess != null)
					resultSetInfo = schemaAccess.getResultSetInfo();
			}
			String variable = (String)args[0];
			if (variable.equalsIgnoreCase("@@ROWCOUNT"))
			{
				// A missing context, schema access or result-set info leaves -1, so the function
				// returns null rather than a count.
				int rowCount = resultSetInfo != null ? resultSetInfo.getRowCount() : -1;
				return rowCount > -1 ? Integer.valueOf(rowCount) : null;
			}
		}

		return null;
	}
}
