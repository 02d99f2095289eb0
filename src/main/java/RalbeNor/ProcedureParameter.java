/*
 * Holds one parameter's metadata in final fields that the constructor sets once. required stays a
 * String, and dataType and direction stay the int codes they were given, with no checking or
 * conversion.
 */
package RalbeNor;

/// One parameter of a business function as its metadata call describes it.
///
class ProcedureParameter
{
    final String name;
    final String description;
    final String controlId;
    final int dataType;
    final String ddItem;
    final String required;
    final int direction;

    ProcedureParameter(String name, String description, String controlId, int dataType, String ddItem, String required, int direction)
    {
        this.name = name;
        this.description = description;
        this.controlId = controlId;
        this.dataType = dataType;
        this.ddItem = ddItem;
        this.required = required;
        this.direction = direction;
    }
}
