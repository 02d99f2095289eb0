package RalbeNor;

import java.util.Hashtable;

/** A column record: name, java.sql.Types type and whether it is an identity column. */
public class ExecutionContext
{
	private final String name;
	private final int type;
	private final boolean identity;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	public ExecutionContext(String name, int type, boolean identity)
	{
		this.name = name;
		this.type = type;
		this.identity = identity;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public boolean isIdentity()
	{
		return identity;
	}

	/** An `other:*` property such as other:internalname; null when unset. */
	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		if (value != null)
			properties.put(name, value);
	}
}
