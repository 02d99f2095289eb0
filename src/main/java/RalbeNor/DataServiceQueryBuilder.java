/*
 * Builds the JSON body for a data-service request and sends it, either as one page or by following
 * next-page links. Callers configure it through chained setters that fill lists of control IDs,
 * order-bys, aggregations, group-bys and having conditions. addCondition grows a tree of
 * MatchQuery and ComplexQuery nodes. buildJson walks that state in a fixed order and writes each
 * value at a slash path such as /json/query/condition[0]/controlId. fetchPage sends one request,
 * while streamAllRows sends the body once and then follows each next link until none is returned.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class DataServiceQueryBuilder
{
	/**
	 * maxPageSize is kept as a string and written only when non-empty; paging decides whether
	 * buildJson asks for next-page processing.
	 */
	public DataServiceQueryBuilder(ServerConnection con, String dataSourceName, String dataSourceType, String outputType, String maxPageSize, boolean paging)
	{
		this.connection = con;
		this.targetName = dataSourceName;
		this.targetType = dataSourceType;
		this.outputType = outputType;
		this.maxPageSize = maxPageSize;
		this.nextPageProcessing = paging;
	}

	public DataServiceQueryBuilder setDataServiceType(String type)
	{
		this.dataServiceType = type;
		return this;
	}

	public DataServiceQueryBuilder setDefaultControlIds(String ids)
	{
		this.defaultControlIds = ids;
		return this;
	}

	/**
	 * The set rejects repeats while the list keeps first-seen order, so adding A, B, A sends
	 * returnControlIDs as "A|B".
	 */
	public DataServiceQueryBuilder addControlId(String controlId)
	{
		if (this.controlIdSet.add(controlId))
			this.controlIds.add(controlId);
		return this;
	}

	/**
	 * A null value becomes an empty string, so the value array never holds null; the single value
	 * is typed LITERAL.
	 */
	public static Condition literalCondition(String controlId, String operator, String value)
	{
		Condition condition = new Condition();
		condition.controlId = controlId;
		condition.operator = operator;
		condition.values = new String[] {value == null ? "" : value};
		condition.valueTypes = new String[] {"LITERAL"};
		return condition;
	}

	/**
	 * Creates a condition with multiple literal values.
	 */
	public static Condition multiValueCondition(String controlId, String operator, String[] values)
	{
		// values itself must be non-null, since its length sizes both arrays; each null entry
		// becomes an empty string, and every entry gets its own LITERAL type so writeValues finds
		// a type at each index.
		Condition condition = new Condition();
		condition.controlId = controlId;
		condition.operator = operator;
		String[] vals = new String[values.length];
		String[] types = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			vals[i] = values[i] == null ? "" : values[i];
			types[i] = "LITERAL";
		}
		condition.values = vals;
		condition.valueTypes = types;
		return condition;
	}

	public DataServiceQueryBuilder addOrderBy(String controlId, String order)
	{
		Hashtable<String, String> orderBy = new Hashtable<String, String>();
		orderBy.put("column", controlId);
		// A null order is kept as an empty string, which writeAggregations tests with
		// ConfigSettings.isEmpty before writing a direction.
		orderBy.put("direction", order == null ? "" : order);
		this.orderBys.add(orderBy);
		return this;
	}

	public DataServiceQueryBuilder addAggregation(String controlId, String operator)
	{
		Hashtable<String, String> aggregation = new Hashtable<String, String>();
		aggregation.put("column", controlId);
		aggregation.put("aggregation", operator);
		this.aggregations.add(aggregation);
		return this;
	}

	public DataServiceQueryBuilder addGroupBy(String controlId)
	{
		Hashtable<String, String> groupBy = new Hashtable<String, String>();
		groupBy.put("column", controlId);
		this.groupBys.add(groupBy);
		return this;
	}

	public DataServiceQueryBuilder addHavingCondition(String controlId, String operator, String aggregation, String value)
	{
		// valueTypes is left unset here; writeValues writes LITERAL for any index that has no
		// type.
		Condition condition = new Condition();
		condition.controlId = controlId;
		condition.operator = operator;
		condition.aggregation = aggregation;
		condition.values = new String[] {value == null ? "" : value};
		this.havingConditions.add(condition);
		return this;
	}

	public DataServiceQueryBuilder setQuery(Query query)
	{
		this.query = query;
		return this;
	}

	/**
	 * Each new condition is ANDed onto the current tree, and the tree's shape picks the route.
	 * With no query the condition is wrapped alone, with no matchType. A MatchQuery that is not
	 * MATCH_ANY gains the condition and becomes MATCH_ALL. An OR ComplexQuery has the condition
	 * distributed into each part. Anything else, such as a MATCH_ANY query or an AND ComplexQuery,
	 * goes to addAndCondition.
	 */
	public DataServiceQueryBuilder addCondition(Condition condition)
	{
		if (this.query == null)
			this.query = wrapCondition(condition);
		else if (isMatchAll(this.query))
		{
			MatchQuery matchQuery = (MatchQuery)this.query;
			matchQuery.conditions.add(condition);
			matchQuery.matchType = "MATCH_ALL";
		}
		else if (isOrQuery(this.query))
			appendOrCondition((ComplexQuery)this.query, condition);
		else
			addAndCondition(condition);

		return this;
	}


	/* Helper methods */
	private static boolean isMatchAll(Query query)
	{
		// A null matchType counts as match-all, so the query built by wrapCondition takes this
		// branch on the next addCondition.
		return query instanceof MatchQuery && !"MATCH_ANY".equals(((MatchQuery)query).matchType);
	}

	private static boolean isOrQuery(Query query)
	{
		// Only the first part's andOr is looked at, and parts must hold at least one entry for
		// get(0).
		return query instanceof ComplexQuery && "OR".equals(((ComplexQuery)query).parts.get(0).andOr);
	}

	/**
	 * A query that is not yet complex, e.g. MATCH_ANY[A, B], becomes the first AND part, so adding
	 * C yields AND(MATCH_ANY[A, B]) AND(C); an existing ComplexQuery just gains another AND part.
	 */
	private void addAndCondition(Condition condition)
	{
		if (!(this.query instanceof ComplexQuery))
		{
			ArrayList<ComplexPart> parts = new ArrayList<ComplexPart>();
			parts.add(createComplexPart("AND", this.query));
			this.query = createComplexQuery(parts);
		}
		((ComplexQuery)this.query).parts.add(createComplexPart("AND", wrapCondition(condition)));
	}

	/**
	 * Distributes the condition into each OR branch and swaps in the new part list; each part's
	 * query must be a MatchQuery. Adding C turns OR(MATCH_ANY[A, B]) into OR(MATCH_ALL[A, C])
	 * OR(MATCH_ALL[B, C]), since (A or B) and C equals (A and C) or (B and C), while
	 * OR(MATCH_ALL[A, B]) becomes OR(MATCH_ALL[A, B, C]).
	 */
	private static void appendOrCondition(ComplexQuery query, Condition condition)
	{
		ArrayList<ComplexPart> parts = new ArrayList<ComplexPart>();

		for (ComplexPart part : query.parts)
		{
			MatchQuery matchQuery = (MatchQuery)part.query;
			if ("MATCH_ANY".equals(matchQuery.matchType))
				for (Condition andCondition : matchQuery.conditions)
				{
					parts.add(createComplexPart("OR", pairQuery(andCondition, condition)));
				}
			else
			{
				// Copies the list so the old part's conditions are not changed while the new
				// MATCH_ALL part is built.
				ArrayList<Condition> conditions = new ArrayList<Condition>(matchQuery.conditions);
				conditions.add(condition);
				parts.add(createComplexPart("OR", createMatchQuery("MATCH_ALL", conditions)));
			}
		}
		query.parts = parts;
	}

	private static MatchQuery wrapCondition(Condition condition)
	{
		ArrayList<Condition> conditions = new ArrayList<Condition>();
		conditions.add(condition);
		return createQueryFromList(conditions);
	}

	private static MatchQuery pairQuery(Condition condition1, Condition condition2)
	{
		ArrayList<Condition> conditions = new ArrayList<Condition>();
		conditions.add(condition1);
		conditions.add(condition2);
		return createMatchQuery("MATCH_ALL", conditions);
	}

	public static MatchQuery createMatchQuery(String type, ArrayList<Condition> conditions)
	{
		MatchQuery query = new MatchQuery();
		query.matchType = type;
		query.conditions = conditions;
		return query;
	}

	public static MatchQuery createQueryFromList(ArrayList<Condition> conditions)
	{
		MatchQuery query = new MatchQuery();
		query.conditions = conditions;
		return query;
	}

	public static ComplexQuery createComplexQuery(ArrayList<ComplexPart> parts)
	{
		ComplexQuery query = new ComplexQuery();
		query.parts = parts;
		return query;
	}

	public static ComplexPart createComplexPart(String andOr, Query query)
	{
		ComplexPart part = new ComplexPart();
		part.andOr = andOr;
		part.query = query;
		return part;
	}

	/* JSON generator */
	public String buildJson() throws ApiException
	{
		JsonRequestBuilder writer = new JsonRequestBuilder();
		writer.setIndented(false);
		writer.put("/json/aliasNaming", "true", ValueType.BOOLEAN);
		writer.put("/json/outputType", this.outputType, ValueType.STRING);
		writer.put("/json/targetName", this.targetName, ValueType.STRING);
		writer.put("/json/targetType", this.targetType, ValueType.STRING);
		writer.put("/json/dataServiceType", this.dataServiceType, ValueType.STRING);
		// Added control IDs, joined with "|" in first-added order, take precedence;
		// defaultControlIds is sent only when none were added.
		AisHelper.addJsonValue(writer, "/json/returnControlIDs", !this.controlIds.isEmpty() ? ConfigSettings.join("|", this.controlIds)
							: this.defaultControlIds);
							if (!ConfigSettings.isEmpty(this.maxPageSize)) writer.put("/json/maxPageSize", this.maxPageSize, ValueType.STRING);
							if (this.nextPageProcessing) writer.put("/json/enableNextPageProcessing", "true", ValueType.BOOLEAN);
							AisHelper.addConnectionProperties(writer, this.connection);
							writer.put("/json/allowCache", "false", ValueType.BOOLEAN);
							writer.put("/json/batchDataRequest", "false", ValueType.BOOLEAN);
							writer.put("/json/userPreferenceDateTimeFormat", "false", ValueType.BOOLEAN);
							writer.put("/json/findOnEntry", "true", ValueType.STRING);
							AisHelper.addJsonValue(writer, "/json/token", AisHelper.getAisToken(this.connection));

							if (this.query != null)
								this.writeQuery(writer);

							// The aggregation section is written if any one of aggregations,
							// group-bys or order-bys has entries; the query and having sections
							// are likewise skipped when empty.
							if (!this.aggregations.isEmpty() || !this.groupBys.isEmpty() || !this.orderBys.isEmpty())
								this.writeAggregations(writer);

							if (!this.havingConditions.isEmpty())
								this.writeHaving(writer);

							return writer.toString();
	}

	private void writeQuery(JsonRequestBuilder writer) throws ApiException
	{
		writer.put("/json/query/autoFind", "true", ValueType.BOOLEAN);
		this.writeQueryNode(writer, "/json/query", this.query);
	}

	/**
	 * Recurses through the tree, nesting paths: a ComplexQuery whose first part holds one
	 * condition writes /json/query/complexQuery[0]/andOr and
	 * /json/query/complexQuery[0]/query/condition[0]/controlId. Indexes restart at 0 in each node,
	 * and a matchType is written only when ConfigSettings.isEmpty reports it non-empty.
	 */
	private void writeQueryNode(JsonRequestBuilder writer, String path, Query query) throws ApiException
	{
		if (query instanceof MatchQuery)
		{
			MatchQuery matchQuery = (MatchQuery)query;
			if (!ConfigSettings.isEmpty(matchQuery.matchType))
				writer.put(path + "/matchType", matchQuery.matchType, ValueType.STRING);
			ArrayList<Condition> conditions = matchQuery.conditions;
			if (conditions != null)
				for (int i = 0; i < conditions.size(); i ++)
				{
					writeCondition(writer, path + "/condition[" + i + "]", conditions.get(i));
				}
		}
		else if (query instanceof ComplexQuery)
		{
			ArrayList<ComplexPart> parts = ((ComplexQuery)query).parts;
			if (parts != null)
				for (int i = 0; i < parts.size(); i ++)
				{
					ComplexPart part = parts.get(i);
					String subPath = path + "/complexQuery[" + i + "]";
					writer.put(subPath + "/andOr", part.andOr, ValueType.STRING);
					this.writeQueryNode(writer, subPath + "/query", part.query);
				}
		}
	}

	private void writeCondition(JsonRequestBuilder writer, String path, Condition condition) throws ApiException
	{
		writer.put(path + "/controlId", condition.controlId, ValueType.STRING);
		writer.put(path + "/operator", condition.operator, ValueType.STRING);
		writeValues(writer, path, condition.values, condition.valueTypes);
	}

	private void writeValues(JsonRequestBuilder writer, String path, String[] values, String[] valueTypes)
	throws ApiException
	{
		for (int i = 0; i < values.length; i ++)
		{
			String valuePath = path + "/value[" + i + "]";
			writer.put(valuePath + "/content", values[i], ValueType.STRING);
			// Falls back to LITERAL when valueTypes is null or shorter than values, which covers
			// having conditions made by addHavingCondition.
			String specialValueId = valueTypes != null && i < valueTypes.length ? valueTypes[i] : "LITERAL";
			writer.put(valuePath + "/specialValueId", specialValueId, ValueType.STRING);
		}
	}

	/**
	 * Aggregations, group-bys and order-bys are numbered separately, each from 0, under
	 * /json/aggregation, in the order they were added.
	 */
	private void writeAggregations(JsonRequestBuilder writer) throws ApiException
	{
		for (int i = 0; i < this.aggregations.size(); i ++)
		{
			Hashtable<String, String> aggregation = this.aggregations.get(i);
			String path = "/json/aggregation/aggregations[" + i + "]";
			writer.put(path + "/column", aggregation.get("column"), ValueType.STRING);
			writer.put(path + "/aggregation", aggregation.get("aggregation"), ValueType.STRING);
		}
		for (int i = 0; i < this.groupBys.size(); i ++)
		{
			Hashtable<String, String> groupBy = this.groupBys.get(i);
			String path = "/json/aggregation/groupBy[" + i + "]";
			writer.put(path + "/column", groupBy.get("column"), ValueType.STRING);
		}
		for (int i = 0; i < this.orderBys.size(); i ++)
		{
			Hashtable<String, String> order = this.orderBys.get(i);
			String path = "/json/aggregation/orderBy[" + i + "]";
			writer.put(path + "/column", order.get("column"), ValueType.STRING);
			String direction = order.get("direction");
			if (!ConfigSettings.isEmpty(direction))
				writer.put(path + "/direction", direction, ValueType.STRING);
		}
	}

	private void writeHaving(JsonRequestBuilder writer) throws ApiException
	{
		for (int i = 0; i < this.havingConditions.size(); i ++)
		{
			Condition condition = this.havingConditions.get(i);
			String path = "/json/having/condition[" + i + "]";
			writer.put(path + "/controlId", condition.controlId, ValueType.STRING);
			writer.put(path + "/operator", condition.operator, ValueType.STRING);
			if (!ConfigSettings.isEmpty(condition.aggregation))
				writer.put(path + "/aggregation", condition.aggregation, ValueType.STRING);
			writeValues(writer, path, condition.values, condition.valueTypes);
		}
	}

	public void fetchPage(PagedResult pagedResult) throws ApiException
	{
		// Sends the body once to the v2/dataservice endpoint; the response goes into the caller's
		// pagedResult, and no next link is followed here.
		String url = AisHelper.getBaseUrl(this.connection) + "jderest/" + "v2/dataservice";
		HttpRequest request = AisHelper.createJsonRequest(this.connection, url);
		String payload = this.buildJson();
		DataServiceRequest dataService = new DataServiceRequest(request, pagedResult);
		dataService.setBody(payload);
		dataService.execute();
	}


	/**
	 * Each pass makes a fresh PagedResult with auto-advance off, so this loop drives paging by
	 * reading the link found at /json/links/href. Only the first request carries the JSON body and
	 * goes through execute; payload is then nulled, so later requests to each next-link URL go
	 * through send with no body. The loop ends when getNextLink gives a URL that
	 * ConfigSettings.isEmpty rejects.
	 */
	public void streamAllRows(DataSource dataSource, RecordListener listener) throws ApiException
	{
		String rowSetPath = rowsetPath(targetName);
		String payload = buildJson();
		String url = AisHelper.getBaseUrl(this.connection) + "jderest/" + "v2/dataservice";
		do
		{
			PagedResult pagedResult = AisHelper.createPagedResult(dataSource, rowSetPath, listener);
			pagedResult.setAutoAdvance(false);
			pagedResult.setNextLinkPath("/json/links/href");
			HttpRequest request = AisHelper.createJsonRequest(this.connection, url);
			DataServiceRequest dataService = new DataServiceRequest(request, pagedResult);
			if (payload != null)
			{
				dataService.setBody(payload);
				dataService.execute();
			}
			else
				dataService.send();
			payload = null;

			url = pagedResult.getNextLink();
		}
		while (!ConfigSettings.isEmpty(url));
	}

	/**
	 * For targetName X this gives /json/fs_DATABROWSE_X/data/gridData/rowset, the path
	 * streamAllRows hands to each PagedResult.
	 */
	public static String rowsetPath(String targetName)
	{
		return "/json/fs_DATABROWSE_" + targetName + "/data/gridData/rowset";
	}

	public static String columnInfoPath(String targetName)
	{
		return "/json/fs_DATABROWSE_" + targetName + "/data/gridData/columnInfo";
	}

	public static String outputPath(String targetName)
	{
		return "/json/ds_" + targetName + "/output";
	}

	public String getDataServiceType()
	{
		return this.dataServiceType;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller show up in the next
	 * buildJson.
	 */
	public ArrayList<Hashtable<String, String>> getAggregations()
	{
		return this.aggregations;
	}

	public ArrayList<Hashtable<String, String>> getGroupBys()
	{
		return this.groupBys;
	}

	public static String aggregationAlias(Hashtable<String, String> aggregation)
	{
		return buildAggregationAlias(aggregation.get("column"), aggregation.get("aggregation"));
	}

	/**
	 * COUNT over "*", with the aggregation compared by ConfigSettings.equalsIgnoreCase, is aliased
	 * just "COUNT"; otherwise the alias is the ConfigSettings.toAlias form of the column, an
	 * underscore and the aggregation, so SUM gives an alias ending in _SUM.
	 */
	public static String buildAggregationAlias(String column, String aggregation)
	{
		if (ConfigSettings.equalsIgnoreCase(aggregation, "COUNT") && column.equals("*"))
			return "COUNT";
		return ConfigSettings.toAlias(column) + "_" + aggregation;
	}

	private final ServerConnection connection;
	private final String targetName;
	private final String targetType;
	/**
	 * BROWSE unless setDataServiceType replaces it.
	 */
	private String dataServiceType = "BROWSE";
	private final String outputType;
	/**
	 * Sent as returnControlIDs only while controlIds is empty.
	 */
	private String defaultControlIds = "";
	private final HashSet<String> controlIdSet = new HashSet<String>();
	private final ArrayList<String> controlIds = new ArrayList<String>();
	private final String maxPageSize;
	private final boolean nextPageProcessing;
	/**
	 * Root of the condition tree; null until setQuery or the first addCondition.
	 */
	private Query query = null;
	private final ArrayList<Hashtable<String, String>> orderBys = new ArrayList<Hashtable<String,String>>();
	private final ArrayList<Hashtable<String, String>> aggregations = new ArrayList<Hashtable<String,String>>();
	private final ArrayList<Hashtable<String, String>> groupBys = new ArrayList<Hashtable<String,String>>();
	private final ArrayList<Condition> havingConditions = new ArrayList<Condition>();
}
