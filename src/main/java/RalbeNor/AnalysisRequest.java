package RalbeNor;

/** What the expression analyzer is asked about: a scope of a query on a connection. */
public class AnalysisRequest
{
	private final SchemaMetadataAccess metadata;
	private final ScopeFrame frame;

	public AnalysisRequest(SchemaMetadataAccess metadata, ScopeFrame frame)
	{
		this.metadata = metadata;
		this.frame = frame;
	}

	public SchemaMetadataAccess getMetadata()
	{
		return metadata;
	}

	public ScopeFrame getFrame()
	{
		return frame;
	}
}
