package RalbeNor;

import java.sql.SQLException;

/** An error of the SQL engine with its error class number. */
public class SqlError extends SqlErrorBase
{
	public SqlError(int errorClass, String message)
	{
		super(message);
		this.errorClass = errorClass;
	}

	@Override
	public SQLException toSqlException()
	{
		return new SQLException(getMessage(), sqlState, errorClass, this);
	}
}
