package RalbeNor;

/// Common base of the metadata providers (MetadataSource for tables, MetadataProvider for procedures).
///
public interface ProviderBase
{
}
