package RalbeNor;

/**
 * One config setting handed to a component: "Name" reads the value, "Name=Value" sets it.
 */
public class StreamProperty
{
    private final String name;
    private final String value;

    public StreamProperty(String setting)
    {
        int eq = setting.indexOf('=');
        this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        this.value = eq < 0 ? null : setting.substring(eq + 1);
    }

    public String getName()
    {
        return name;
    }

    /** True when the setting names this property (case-insensitive). */
    public boolean is(String propertyName)
    {
        return name.equalsIgnoreCase(propertyName);
    }

    /** True for a read ("Name" without a value). */
    public boolean isGet()
    {
        return value == null;
    }

    public String getValue()
    {
        return value;
    }

    public boolean getBoolean()
    {
        return StringUtil.toBoolean(value, false);
    }
}
