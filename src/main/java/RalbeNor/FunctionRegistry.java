package RalbeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Contains all registered functions.
 */
public final class FunctionRegistry implements FunctionResolver
{
	/**
	 * Aggregates from registerGlobal, static and shared by every registry; serverFunctions copies
	 * them into its cache.
	 */
	private static List<FunctionInfo> globalAggregates;
	/**
	 * Static and shared by every instance; keys are uppercase names.
	 */
	private static TreeMap<String, FunctionInfo> builtins;

	/**
	 * May be the same table object as a parent's or the one a withScope copy was made from.
	 */
	private Hashtable<String, FunctionInfo> localFunctions;
	private Hashtable<String, FunctionInfo> sessionFunctions;
	private boolean useSessionFunctions = true;
	private Hashtable<String, FunctionInfo> serverCache;

	private FunctionResolver outerResolver;
	private SelectNode scope;
	private String defaultPrecedence;
	private boolean serverSeparateParams;
	private final SchemaMetadataAccess metadata;

	/**
	 * Statically initialize all built-in functions.
	 */
	static
	{
		// Runs once, when the class is loaded.
		registerBuiltins();
	}

	/**
	 * Creates a new instance of {@link FunctionRegistry}.
	 * @param metadata
	 * 			The schema metadata.
	 */
	public FunctionRegistry(SchemaMetadataAccess metadata)
	{
		this(metadata, null);
	}

	/**
	 * Creates a new instance of {@link FunctionRegistry} that will be a child of
	 * the specified parent.
	 * @param metadata
	 * 			The schema metadata.
	 * @param parent
	 * 			The parent function registry. Its session and local functions
	 * 			are shared with this registry.
	 */
	public FunctionRegistry(SchemaMetadataAccess metadata, FunctionRegistry parent)
	{
		this.metadata = metadata;

		if(parent != null)
		{
			// Shares the parent's tables by reference, so later additions are seen by both. If a
			// table is still null here, whichever registry creates it later keeps its own.
			sessionFunctions = parent.sessionFunctions;
			localFunctions = parent.localFunctions;
		}
	}

	public void initialize()
	{
		// Must run before lookups. Until then there is no outer resolver and defaultPrecedence is
		// null.
		outerResolver = (FunctionResolver) metadata.resolve(FunctionResolver.class);

		defaultPrecedence = metadata.getStringSetting(
			SettingKey.SourceResolvesFunctions, "WithoutPrecedence");
		serverSeparateParams = metadata.getBooleanSetting(
			SettingKey.SupportServerFuncWithSeparateParams, false);
	}
	
	/**
	 * Register all built-in objects.
	 */
	public static void registerBuiltins()
	{
		// Replaces the whole map, which drops non-aggregate functions added earlier through
		// registerGlobal.
		builtins = MapFactory.newTreeMap();

		builtins.put("CASE", new CaseFunction());
		builtins.put("CAST", new CastFunction());
		builtins.put("ISNULL", new IsNullScalarFunction());
		builtins.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
		builtins.put("SYSTEM_VARIABLE", new RowCountVariableFunction());
		builtins.put("ABS", new AbsScalarFunction());
		builtins.put("ATAN", new AtanFunction());
		builtins.put("BASE64_ENCODE", new Base64EncodeFunction());
		builtins.put("BASE64_DECODE", new Base64DecodeFunction());
	}

	/**
	 * Returns a new initialized {@link FunctionRegistry} that shares this
	 * instance's functions and uses the specified scope.
	 * @param scope
	 * 			The scope information where data columns may be referenced.
	 * @return
	 * 			The new registry.
	 */
	public FunctionRegistry withScope(SelectNode scope)
	{
		// serverCache is not copied; the new registry builds its own on first use.
		FunctionRegistry cr = new FunctionRegistry(metadata);
		cr.initialize();

		cr.localFunctions = localFunctions;
		cr.sessionFunctions = sessionFunctions;
		cr.useSessionFunctions = useSessionFunctions;
		cr.scope = scope;

		return cr;
	}

	/**
	 * Register a global function that can be used by all connections and queries.
	 * @param fn
	 * 			The function.
	 */
	public static void registerGlobal(FunctionInfo fn)
	{
		String name =
			(fn == null) ? null :
			fn.getName();

		if(StringUtil.isEmpty(name))
			return;

		name = name.toUpperCase();

		// Aggregates go only to the list, which a registry reads only when it first builds its
		// server cache. A registry whose cache already exists never sees later ones.
		if(fn.isAggregate())
		{
			if(globalAggregates == null)
				globalAggregates = new ArrayList<FunctionInfo>();
			globalAggregates.add(fn);
		}
		else
		{
			// Replaces any built-in of the same name for all registries.
			builtins.put(name, fn);
		}
	}

	/**
	 * Registers a new function that will be added to the local collection.
	 * An existing local function with the same name is replaced.
	 * @param fn
	 * 			The function.
	 */
	 public void registerLocal(FunctionInfo fn)
	 {
		String name =
			(fn == null) ? null :
			fn.getName();

		if(StringUtil.isEmpty(name))
			return;

		name = name.toUpperCase();

		// Created lazily on this instance only; a registry that earlier shared a null table does
		// not get it.
		if(localFunctions == null)
			localFunctions = new Hashtable<String, FunctionInfo>();
		localFunctions.put(name, fn);
	 }

	/**
	 * Controls whether this function registry will attempt to use registered
	 * session functions.
	 * @param flag
	 * 			Flag
	 */
	public void setUseSessionFunctions(boolean flag)
	{
		useSessionFunctions = flag;
	}

	/**
	 * Find a function.
	 * @param name
	 * 			The name of the function.
	 * @param category
	 * 			Category to filter the result. 0=any, 1=scalar, 2=aggregate.
	 * @param precedence
	 * 			The object precedence setting.
	 */
	@Override
	public FunctionInfo findFunction(String name,
		int category,
		String precedence)
	{
		// Order: outer resolver, then built-ins and server functions by category and precedence,
		// then local, then session functions.
		FunctionInfo fn = null;
		if (precedence == null)
			precedence = defaultPrecedence;

		// Allow outer resolver to override any result.
		if(outerResolver != null)
		{
			// An outer resolver error is ignored and lookup continues locally.
			try
			{
				fn = outerResolver.findFunction(name, category, precedence);
				if (fn != null)
					return fn;
			}
			catch(Exception e)
			{
				// Fall back to the local lookup.
			}
		}

		Hashtable<String, FunctionInfo> server = serverFunctions();

		// Lookups use uppercase names.
		String key = name.toUpperCase();

		// If category=1, scalar functions only.
		if(category == 1)
		{
			// Category 1 never consults server functions, only built-ins, then local and session
			// functions.
			if(builtins.containsKey(key))
				return builtins.get(key);
		}
		else if(category == 2)
		{
			// Server side functions are always used.
			if(server.containsKey(key))
				return server.get(key);

			else if(isPrecedence("FullFunction", precedence))
			{
				// Full replacement of all functions.
				return builtinFunction(name);
			}
			else if(isPrecedence("UnregisteredFunction", precedence) &&
				!builtins.containsKey(key))
			{
				// Full replacement for all unregistered functions.
				return builtinFunction(name);
			}
		}
		// If category=0, both scalar and aggregate functions.
		else if(category == 0)
		{
			// Any other precedence value, including null, takes the server-first branch below.
			if(isPrecedence("WithoutPrecedence", precedence))
			{
				// Built-in functions take precedence over server functions.
				if(builtins.containsKey(key))
					return builtins.get(key);
				else if(server.containsKey(key))
					return server.get(key);
			}
			else if(isPrecedence("Disable", precedence))
			{
				// Only run locally.
				if(builtins.containsKey(key))
					return builtins.get(key);
			}
			else
			{
				// Allow server to override functions.
				if(server.containsKey(key))
				{
					return server.get(key);
				}
				else if(builtins.containsKey(key))
				{
					return builtins.get(key);
				}
			}
		}

		if(localFunctions != null &&
			localFunctions.containsKey(key))
		{
			fn = localFunctions.get(key);
		}
		// Local functions hide session functions of the same name, and session functions are
		// skipped while useSessionFunctions is false.
		if(fn == null && useSessionFunctions && sessionFunctions != null &&
			sessionFunctions.containsKey(key))
		{
			fn = sessionFunctions.get(key);
		}

		// Wrong type found.
		if(fn != null)
		{
			// A scalar lookup never returns an aggregate from the local or session tables, nor an
			// aggregate lookup a scalar function.
			if(category == 1 && fn.isAggregate())
					return null;
			else if(category == 2 && !fn.isAggregate())
					return null;
		}

		return fn;
	}

	private static boolean isPrecedence(String expected, String actual)
	{
		return StringUtil.areEqual(expected, actual);
	}

	/**
	 * Resolve a function reference using the current scope.
	 * @param fr
	 * 			The function reference.
	 * @param isaggregate
	 * 			Indicates whether the reference is resolved as an aggregate.
	 */
	@Override
	public FunctionInfo resolve(FunctionNode fr, boolean isaggregate)
		throws Exception
	{
		if(outerResolver != null)
		{
			// External resolver.
			FunctionInfo fn = outerResolver.resolve(fr, isaggregate);
			if(fn != null)
				return fn;
		}

		ExpressionAnalyzer analyzer = null;

		if(!isaggregate)
		{
			analyzer = metadata.getAnalyzer();
		}

		// The analyzer is passed only for non-aggregate resolution, so the grouping check in
		// isAggregateCall runs only then.
		return resolveFunction(this, analyzer, scope, fr, defaultPrecedence);
	}
	
	/**
	 * Resolves a call through the local function engine, as the "Disable" precedence does.
	 */
	@Override
	public FunctionInfo resolveLocal(FunctionNode fr) throws Exception
	{
		return resolveFunction(this, null, scope, fr, "Disable");
	}

	/**
	 * Register a session function.
	 */
	 public void registerSession(FunctionInfo fn)
	 	throws Exception
	 {
		String name =
			(fn == null) ? null :
			fn.getName();

		if(StringUtil.isEmpty(name))
			return;

		String key = name.toUpperCase();

		////
		// Does the function already exist?
		FunctionInfo existing = findFunction(name, 0, defaultPrecedence);
		// Any existing match rejects the name, whether it comes from the outer resolver,
		// built-ins, server, local or session functions, as category 0 finds it.
		if(existing != null)
		{
			throw SqlErrors.create(ErrorCategory.SQL,
				"The function '{0}' already exists.",
				new Object[]{name});
		}

		// Create a session collection.
		if(sessionFunctions == null)
			sessionFunctions = new Hashtable<String, FunctionInfo>();
		// Save the function.
		sessionFunctions.put(key, fn);
	 }

	/**
	 * Returns a hashtable containing all functions reported as server-side,
	 * together with the registered global aggregate functions.
	 * @return
	 * 			The hashmap of server function names.
	 */
	public Hashtable<String, FunctionInfo> serverFunctions()
	{
		// Built once per instance; later changes to the property or the global list are not seen
		// by this registry.
		if(serverCache == null)
		{
			serverCache = new Hashtable<String, FunctionInfo>();
			String[] fns = metadata.getStringArraySetting(
				SettingKey.ServerSideFunctions, null);

			for(int i=0; fns != null && i<fns.length; i++)
			{
				String name = fns[i].toUpperCase();
				// With a repeated name, only the first occurrence is kept.
				if(!serverCache.containsKey(name))
				{
					serverCache.put(name, builtinFunction(name));
				}
			}

			// Pick up all global aggregate functions.
			if(globalAggregates != null)
			{
				for(int i=0; i<globalAggregates.size(); i++)
				{
					FunctionInfo fn = globalAggregates.get(i);
					if(fn != null)
					{
						String name = fn.getName();
						if(StringUtil.isEmpty(name))
							continue;
						// Global aggregates overwrite server functions of the same name.
						serverCache.put(name.toUpperCase(), fn);
					}
				}
			}
		}

		return serverCache;
	}

	/**
	 * Returns a boolean flag indicating whether expressions can be passed to
	 * server functions as separate parameters.
	 * @return
	 * 			Flag
	 */
	public boolean supportsSeparateParams()
	{
		return serverSeparateParams;
	}

	/**
	 * Resolve a function reference.
	 * @param cr
	 * 			The function registry.
	 * @param analyzer
	 * 			The expression analyzer, or null.
	 * @param scope
	 * 			The query scope, or null.
	 * @param fr
	 * 			The function reference to resolve.
	 * @param precedence
	 * 			The object precedence setting.
	 */
	public static FunctionInfo resolveFunction(
			FunctionRegistry cr,
			ExpressionAnalyzer analyzer,
			SelectNode scope,
			FunctionNode fr,
			String precedence)
		throws Exception
	{
		FunctionInfo fn = null;
		String name = fr.getName();

		boolean noTableQuerySupported = cr.metadata.getBooleanSetting(
			SettingKey.SupportNoTableQuery, false);
		// True when there is no scope, no FROM clause, or an empty table list.
		boolean noTable = scope == null ||
			scope.getFromClause() == null ||
			QueryUtil.isEmpty(scope.getFromClause().getTables());

		// "Disable" uses the local engine only. The flag passed on is noTable, so aggregates are
		// built with true when the scope has tables.
		if(precedence != null &&
			precedence.equalsIgnoreCase("Disable"))
		{
			// Local function engine only.

			fn = createBuiltin(cr, name, noTable);
		}
		else if(precedence != null &&
			precedence.equalsIgnoreCase("FullFunction") &&
			(!noTable || noTableQuerySupported))
		{
			// Functional replacement for all functions.

			// Prefer a registered function.
			try { fn = cr.findFunction(name, 2, null); }
			catch(Exception ee) { }
			// Create a built-in version.
			if(fn == null)
				fn = builtinFunction(name);
		}
		else
		{
			// FullFunction without a table and without no-table query support ends up here too.
			boolean aggregate = isAggregateCall(cr, analyzer, scope, fr);

			if(aggregate)
			{
				fn = cr.findFunction(name, 2, null);
			}
			else
			{
				fn = cr.findFunction(name, 1, null);
			}

			// Fallback when nothing matched: any unknown name becomes a generic function accepting
			// 0 to 1000 arguments.
			if(fn == null && precedence != null &&
					precedence.equalsIgnoreCase("UnregisteredFunction") &&
					(!noTable || noTableQuerySupported))
			{
				// Unregistered function with a flexible argument count.
				fn = new GenericFunction(name.toUpperCase(),
					DataType.UNKNOWN_TYPE, 0, 1000);
			}
		}

		return fn;
	}

	/**
	 * Determine whether a function call is an aggregate.
	 * @param cr
	 * 			The function registry.
	 * @param analyzer
	 * 			The expression analyzer, or null.
	 * @param scope
	 * 			The query scope, or null.
	 * @param fr
	 * 			Function reference to check.
	 * @return
	 * 			Flag
	 */
	private static boolean isAggregateCall(FunctionRegistry cr,
			ExpressionAnalyzer analyzer, SelectNode scope, FunctionNode fr)
				throws Exception
	{
		// Order matters: a known scalar is never an aggregate and a strict aggregate always is,
		// before any other test. An unknown name with no disqualifying argument counts as an
		// aggregate.
		FunctionInfo fn = cr.findFunction(fr.getName(), 0, null);
		
		if(fn != null)
		{
			if(!fn.isAggregate())
				return false;
			else if(fn.isStrictAggregate())
				return true;
		}

		// A call listed by the analyzer for this scope is not an aggregate.
		if(analyzer != null && scope != null)
		{
			List groupby =
				analyzer.analyze(
					new AnalysisRequest(cr.metadata,
						new ScopeFrame(
							new BlockReference(scope), 1))).getExpressions();

			boolean found = false;

			if(groupby != null)
			{
				found = groupby.contains(fr);
			}

			// Treated as not aggregate when the analyzer lists this exact call for the scope.
			if(found)
				return false;
		}

		// If there are different table names, it does not qualify.
		if(hasAmbiguousArgument(cr, fr, cr.supportsSeparateParams(),
			scope))
		{
			return false;
		}

		// Every nested function call must qualify as well.
		for(Expression arg : fr.getArguments())
		{
			// Only nested calls are checked recursively; column and literal arguments do not
			// affect the result.
			if(arg instanceof FunctionNode)
			{
				if(!isAggregateCall(cr, analyzer, scope, (FunctionNode)arg))
					return false;
			}
		}

		return true;
	}

	/**
	 * Determines whether the column arguments of a {@link FunctionNode} refer
	 * to different tables, or resolve to a strict aggregate function call.
	 */
	private static boolean hasAmbiguousArgument(
			FunctionResolver cr,
			FunctionNode fr,
			boolean separateParams,
			SelectNode scope)
	{
		// Check for two different table names.
		String tablename = null;

		NodeList args = fr.getArguments();
		for(int i=0; i<args.size(); i++)
		{
			Expression suspect = (Expression) args.get(i);

			// Check for table-qualified column reference.
			if(suspect instanceof ColumnNode)
			{
				ColumnNode column = (ColumnNode)suspect;
				ColumnDescriptor c = column.getColumn();

				// Names are compared only when separate server parameters are unsupported. The
				// value compared is getName() of each column descriptor.
				if(c != null && !separateParams)
				{
					String tname = c.getName();

					if(tablename != null)
					{
						if(!StringUtil.areEqual(tablename, tname))
							return true;
					}
					else
					{
						tablename = tname;
					}
				}

				// Try to resolve the alias.
				Expression resolved = resolveColumnReference(column, scope);
				// An argument that is an alias of a strict aggregate call also disqualifies the
				// call.
				if(resolved instanceof FunctionNode)
				{
					FunctionNode nested = (FunctionNode)resolved;

					FunctionInfo nf = cr.findFunction(nested.getName(), 0, null);
					if(nf != null && nf.isStrictAggregate())
						return true;
				}
			}
		}

		return false;
	}

	private static Expression resolveColumnReference(ColumnNode cr,
			SelectNode scope)
	{
		// Only SELECT blocks carry aliases. Any other scope returns the reference unchanged.
		if(!(scope instanceof SelectNode))
			return cr;

		// Attempt to find the call as an alias
		// and resolve it.
		if(cr.getColumn() == null || StringUtil.isEmpty(cr.getColumn().getName()))
			return cr;

		String id = cr.getColumn().getName();

		NodeList cds = scope.getColumns();
		for(int i=0; i<cds.size(); i++)
		{
			ColumnDescriptor cd = (ColumnDescriptor) cds.get(i);
			// Derived columns are searched before aggregates, and the first match wins.
			if(!cd.isDerived())
				continue;

			if(StringUtil.areEqual(cd.getName(), id))
			{
				DerivedSource source = cd.getDerivedSource();
				SourceColumn c = findByName(cr.getColumnName(), source.getColumns());

				if(c != null)
					return c;
			}
		}

		NodeList ads = scope.getAggregates();
		for(int i=0; i<ads.size(); i++)
		{
			AggregateItem ad = (AggregateItem) ads.get(i);
			if(!ad.getDescriptor().isDerived())
				continue;

			if(StringUtil.areEqual(ad.getDescriptor().getName(), id))
			{
				DerivedSource source = ad.getDescriptor().getDerivedSource();
				SourceColumn c = findByName(cr.getColumnName(), source.getColumns());

				if(c != null)
					return c;
			}
		}

		// Could not find an alias with that name.
		return cr;
	}

	/**
	 * Find a column by name in a list.
	 */
	private static SourceColumn findByName(
		String name, NodeList<SourceColumn> cds)
	{
		// Empty name or empty list gives null; otherwise the first column with an equal name.
		if(StringUtil.isEmpty(name) || cds == null || cds.size() == 0)
			return null;

		for(int i = 0; i < cds.size(); i++)
		{
			if(StringUtil.areEqual(name, cds.get(i).getName()))
				return cds.get(i);
		}
		return null;
	}

	/**
	 * Indicates whether a function call has to be handled on the server.
	 */
	@Override
	public boolean isServerFunction(
		ColumnDescriptor associate,
		FunctionNode call,
		boolean isaggregate)
	{
		// Before anything else, perform an external lookup.
		if(outerResolver != null)
		{
			// A true from the outer resolver is final. A false still falls through to the local
			// check.
			if(outerResolver.isServerFunction(
					associate,
					call,
					isaggregate))
				return true;
		}

		// A resolution error counts as not a server function. Only aggregates are reported as
		// server functions.
		try
		{
			FunctionInfo fn = resolve(call, isaggregate);

			if(fn != null)
			{
				if(fn.isAggregate())
					return true;
			}
		}
		catch(Exception e)
		{
			return false;
		}

		return false;
	}
	
	private static FunctionInfo createBuiltin(FunctionResolver cr,
			String name, boolean noTable)
				throws Exception
	{
		if(name.equalsIgnoreCase("CAST"))
			return new CastFunction();
		if(name.equalsIgnoreCase("CASE"))
			return new CaseFunction();
		if(name.equalsIgnoreCase("ISNULL"))
			return new IsNullScalarFunction();

		if(name.equalsIgnoreCase("COUNT"))
			return new CountFunction(!noTable);
		if(name.equalsIgnoreCase("COUNT_BIG"))
			return new BigCountFunction(!noTable);
		if(name.equalsIgnoreCase("SUM"))
			return new SumFunction(!noTable);
		if(name.equalsIgnoreCase("AVG"))
			return new AvgFunction(!noTable);
		if(name.equalsIgnoreCase("MIN"))
			return new MinFunction(!noTable);
		if(name.equalsIgnoreCase("MAX"))
			return new MaxFunction(!noTable);
		if(name.equalsIgnoreCase("STRING_AGG"))
			return new StringAggFunction(!noTable);

		// No built-in for this function.
		return cr.findFunction(name, 1, null);
	}

	/**
	 * Returns a built-in function matching the specified name.
	 * @param name
	 * 			The name of the function.
	 */
	public static FunctionInfo builtinFunction(String name)
	{
		FunctionInfo fn = null;

		// Name matching is case-insensitive here. COUNT accepts 0 or 1 argument; the other
		// aggregates exactly 1.
		if(name.equalsIgnoreCase("SUM"))
			fn = new GenericFunction("SUM",
				DataType.UNKNOWN_TYPE, 1, 1, true);
		else if(name.equalsIgnoreCase("AVG"))
			fn = new GenericFunction("AVG",
				DataType.UNKNOWN_TYPE, 1, 1, true);
		else if(name.equalsIgnoreCase("MIN"))
			fn = new GenericFunction("MIN",
				DataType.UNKNOWN_TYPE, 1, 1, true);
		else if(name.equalsIgnoreCase("MAX"))
			fn = new GenericFunction("MAX",
				DataType.UNKNOWN_TYPE, 1, 1, true);
		else if(name.equalsIgnoreCase("COUNT"))
			fn = new GenericFunction("COUNT",
				Types.INTEGER, 0, 1, true);
		else if(name.equalsIgnoreCase("COUNT_BIG"))
			fn = new GenericFunction("COUNT_BIG",
				Types.BIGINT, 1, 1, true);
		else if(name.equalsIgnoreCase("COUNT_DISTINCT"))
			fn = new GenericFunction("COUNT_DISTINCT",
				Types.INTEGER, 1, 1, true);
		else if(name.equalsIgnoreCase("STRING_AGG"))
			fn = new GenericFunction("STRING_AGG",
				Types.VARCHAR, 1, 1, true);

		// Hard-coded special cases.
		else if(name.equalsIgnoreCase("CASE"))
			fn = new CaseFunction(true);
		else if(name.equalsIgnoreCase("CAST"))
			fn = new CastFunction(true);
		else if(name.equalsIgnoreCase("EXPR"))
			fn = new ExprFunction(true);
		else if(name.equalsIgnoreCase("ISNULL"))
			fn = new IsNullScalarFunction(true);

		else
		{
			// builtins keys are uppercase, so this lookup finds an entry only for an uppercase
			// name. Unknown names accept 0 to 255 arguments.
			int type = DataType.UNKNOWN_TYPE;
			// Take the return type from a matching built-in, if known.
			if(builtins.containsKey(name))
			{
				FunctionInfo bfn = builtins.get(name);

				if(bfn != null && bfn.getReturnType(null) != DataType.UNKNOWN_TYPE)
				{
					type = bfn.getReturnType(null);
				}
			}

			fn = new GenericFunction(name, type, 0, 255);
		}

		return fn;
	}
}
