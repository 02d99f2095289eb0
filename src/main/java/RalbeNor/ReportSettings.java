/*
 * Declares getters for a report's envelope state and execution context, and setters for its name,
 * state, context and query control IDs.
 */
package RalbeNor;

import java.util.List;

public interface ReportSettings
{
	public ConfigReader.EnvelopeType getState();
	public ExecutionContext getContext();

	public void setName(String name);
	public void setState(ConfigReader.EnvelopeType state);
	public void setContext(ExecutionContext context);
	public void setControlIds(List<String> queryControlIds);
}
