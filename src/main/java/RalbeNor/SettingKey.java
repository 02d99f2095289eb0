package RalbeNor;

/** Settings read through SchemaMetadataAccess. */
public enum SettingKey {
    SourceResolvesFunctions, SupportServerFuncWithSeparateParams, ServerSideFunctions, SupportNoTableQuery
}
