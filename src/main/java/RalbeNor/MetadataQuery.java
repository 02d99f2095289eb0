package RalbeNor;

/** A metadata read that writes its rows to the control's target data source. */
public interface MetadataQuery
{
	void execute(ServerConnection sc, BlockReference scope, QueryControl control) throws ApiException;
}
