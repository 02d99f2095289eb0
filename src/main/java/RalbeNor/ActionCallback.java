package RalbeNor;

/// Gives an action the record buffer that holds its input values and receives its outputs.
///
public interface ActionCallback
{
    DataSource getFormContext();
}
