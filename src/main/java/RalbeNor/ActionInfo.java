package RalbeNor;

/// Names the action to run: the procedure's name.
///
public class ActionInfo
{
    final String id;

    public ActionInfo(String id)
    {
        this.id = id;
    }
}
