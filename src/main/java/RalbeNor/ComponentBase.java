package RalbeNor;

import java.util.HashMap;
import java.util.Map;

/**
 * Root of the configurable components: config("Name") reads a setting, config("Name=Value") sets
 * it. Subclasses answer their own settings in handleProperty and pass the others up; the settings
 * no class handles are kept here, so a set value reads back.
 */
public abstract class ComponentBase
{
    private final Map<String, String> settings = new HashMap<>();

    public String config(String setting)
    {
        return handleProperty(new StreamProperty(setting));
    }

    protected String handleProperty(StreamProperty property)
    {
        String key = property.getName().toLowerCase();
        if (property.isGet())
        {
            String value = settings.get(key);
            return value == null ? "" : value;
        }
        settings.put(key, property.getValue());
        return "";
    }
}
