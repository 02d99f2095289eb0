package RalbeNor;

/// Runs an action (a business function call) against the server.
///
public interface ActionHandler
{
    void execute(ServerConnection sc, ActionInfo action, ActionCallback cb) throws ApiException;
}
