package RalbeNor;

import java.util.Hashtable;

/// A procedure parameter: the row ProcedureMetadataLoader writes (ParameterName, DataTypeName, ...,
/// `other:controlid`), with its JDBC direction (1 in, 2 in-out, 3 result) and java.sql.Types type.
///
public class ControlConfig
{
    private final Hashtable<String, String> properties;
    private int ioType;
    private final int dataType;

    public ControlConfig(Hashtable<String, String> properties, int ioType, int dataType)
    {
        this.properties = properties;
        this.ioType = ioType;
        this.dataType = dataType;
    }

    public String getProperty(String key) { return properties.get(key); }

    public int getIoType() { return ioType; }

    public void setIoType(int ioType) { this.ioType = ioType; }

    public int getDataType() { return dataType; }

    public String getFieldName() { return properties.get("ParameterName"); }
}
