package RalbeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

/// Translates a parsed SELECT (GROUP BY items, conditions, ORDER BY items
/// and aggregates) into calls on a [DataServiceQueryBuilder]. Parts that
/// cannot be pushed to the builder are recorded as issues.
public class FilterTranslator extends BaseTranslator {

  /**
   * When null the translator only inspects: translate stops after the base step, and addSortField
   * reports without emitting.
   */
  private final DataServiceQueryBuilder criteria;
  private String tableName;
  private final Hashtable<String, String> aliases;
  private final ArrayList<String> dateColumns;
  private final ArrayList<String> dateGroupColumns;
  private final ArrayList<FunctionNode> aggregates;
  private final ArrayList<FunctionNode> displacedAggregates;
  /**
   * Set once by addWarning and never cleared here, not even by onReset; once set, visitNode
   * reports false even for fully translated predicates.
   */
  private boolean warned;

  /// Builds a translator with empty alias and column state, using
  /// `criteria` as the destination builder. The table name is taken from
  /// the context.
  ///
  /// # Parameters
  ///
  /// - `ctx`: The parser output to translate.
  /// - `env`: The connection environment the query runs in.
  /// - `criteria`: The query builder to emit into, or null to only inspect.
  public FilterTranslator(
    QueryContext ctx,
    ColumnSet env,
    DataServiceQueryBuilder criteria
  ) {
    super(ctx, env);
    this.warned = false;
    this.criteria = criteria;
    this.tableName = ctx.getTableName();
    this.aliases = new Hashtable<>();
    this.dateColumns = new ArrayList<>();
    this.dateGroupColumns = new ArrayList<>();
    this.aggregates = new ArrayList<>();
    this.displacedAggregates = new ArrayList<>();
  }

  /// Mappings from select names and aliases to the builder's aliases for
  /// GROUP BY columns and aggregates.
  ///
  /// # Returns
  ///
  /// The alias table, keyed by name.
  public Hashtable<String, String> getAliases() { return aliases; }

  /// Selected DATE columns, and aliases of MIN/MAX over DATE columns.
  ///
  /// # Returns
  ///
  /// The column names, in the order they were encountered.
  public ArrayList<String> getDateColumns() { return dateColumns; }

  /// GROUP BY columns of DATE type.
  ///
  /// # Returns
  ///
  /// The GROUP BY column names, in the order they were encountered.
  public ArrayList<String> getDateGroupColumns() { return dateGroupColumns; }

  /// Tells whether any aggregate has been registered.
  ///
  /// # Returns
  ///
  /// `true` if there is at least one registered aggregate, `false` otherwise.
  public boolean hasAggregates() { return !aggregates.isEmpty(); }

  /// Runs the base translation, then adds the GROUP BY columns, the
  /// aggregate conditions of the predicate and a not-equal filter on the
  /// first count-like column.
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown by the parent translation step.
  @Override
  public void translate() throws ApiException {
    super.translate();
    // Every step below writes to the builder, and addNotEqualFilter uses it without a null check.
    if (criteria == null) return;
    if (node instanceof SelectNode) {
      var sn = (SelectNode) node;
      // The order matters. addGroupBy can only remove date columns that were already added, and
      // addNotEqualFilter reads the aggregates registered before this point.
      addGroupBy(sn);
      applyHaving(sn);
      addNotEqualFilter();
    }
  }

  /// Does nothing for this translator.
  @Override
  protected void onReset() {
  }

  /// Tells whether the query has grouping keys.
  ///
  /// # Returns
  ///
  /// `true` if the top-level node is a SELECT with non-empty GROUP BY items,
  /// `false` otherwise.
  private boolean hasGroupBy() {
    if (!(node instanceof SelectNode)) return false;
    var gb = ((SelectNode) node).getGroupByItems();
    return (gb != null && !gb.isEmpty());
  }

  /// Registers GROUP BY columns with the builder and maps each to its
  /// `groupBy.` alias. DATE columns (see [#isDateColumn]) move from
  /// the date columns to the date group columns. Sets the data-service type to
  /// `AGGREGATION`.
  ///
  /// # Parameters
  ///
  /// - `sn`: The select node whose GROUP BY items are examined.
  private void addGroupBy(SelectNode sn) {
    // hasGroupBy reads `node`, not `sn`; translate passes that same node.
    if (!hasGroupBy()) return;
    for (var expr : sn.getGroupByItems()) {
      if (expr instanceof ColumnNode) {
        var columnName = expr.getName();
        var id = resolveColumn(columnName);
        criteria.addGroupBy(id);
        // A label `X` gives the alias `groupBy.X`, and the alias is keyed by the select name, not
        // by the label.
        aliases.put(columnName, "groupBy." + id);
        if (isDateColumn(columnName)) {
          dateGroupColumns.add(columnName);
          // remove(Object) drops only the first matching entry, so a DATE column selected twice
          // keeps one copy in the date columns.
          dateColumns.remove(columnName);
        }
      }
    }
    // Set whenever GROUP BY is non-empty, even if none of its items is a column.
    criteria.setDataServiceType("AGGREGATION");
  }

  /// Translates one comparison into a builder condition, converting the
  /// operator and formatting date literals.
  ///
  /// # Parameters
  ///
  /// - `op`: The comparison operator.
  /// - `lhs`: The left-hand side column.
  /// - `rhs`: The right-hand side value or value list.
  ///
  /// # Returns
  ///
  /// The constructed [Condition], or null if the operator is unsupported
  /// or an IN list has no value.
  private Condition buildCondition(
    CompareOp op,
    ConditionArgs lhs,
    ConditionArgs rhs
  ) {
    var col = lhs.column;
    var id = columnLabel(col);
    // The right-hand value doubles as the LIKE pattern. The result is null for unknown operators
    // and for LIKE patterns that are not starts-with, ends-with or contains.
    var opStr = toOperatorName(op, rhs.getValue());
    if (opStr == null) return null;
    var type = col.getType();
    if (op == CompareOp.LIKE) {
      // LIKE values bypass formatValue, so date columns get no date reformatting here.
      return DataServiceQueryBuilder.literalCondition(id, opStr, LikeMatcher.extractLikeValue(rhs.getValue()));
    }
    if (op == CompareOp.IN) {
      var values = rhs.getValues();
      // An IN with no value list but a single non-blank value becomes a one-item LIST. A blank
      // single value yields no condition.
      if (values == null || values.isEmpty()) {
        if (!StringUtil.isBlank(rhs.getValue())) {
          return DataServiceQueryBuilder.multiValueCondition(id, "LIST",
            new String[] { formatValue(rhs.getValue(), type) });
        }
        return null;
      }
      var arr = new String[values.size()];
      for (var i = 0; i < values.size(); i++)
        arr[i] = formatValue(values.get(i), type);
      return DataServiceQueryBuilder.multiValueCondition(id, "LIST", arr);
    }
    var val = rhs.getValue();
    // A missing value becomes an empty literal, which formatValue returns without parsing.
    if (val == null) val = "";
    return DataServiceQueryBuilder.literalCondition(id, opStr,
      formatValue(val, type));
  }

  /// Formats a literal for the builder. DATE and TIMESTAMP literals are
  /// reformatted; other types pass through unchanged.
  ///
  /// # Parameters
  ///
  /// - `value`: The literal value.
  /// - `sqlType`: The SQL type of the column being matched against.
  ///
  /// # Returns
  ///
  /// The formatted value string (the original on parse failure).
  private static String formatValue(String value, int sqlType) {
    // Blank values are returned as given, without any parse attempt.
    if (StringUtil.isBlank(value)) return value;
    try {
      if (sqlType == Types.TIMESTAMP) {
        return DateValue.parse(value, false, true).format(
          "MM/dd/yyyy HH:mm:ss 'UTC'XXX");
      }
      if (sqlType == Types.DATE) {
        return DateValue.parse(value, false, true).format(
          "MM/dd/yyyy");
      }
    } catch (Exception e) { /* keep original value */ }
    return value;
  }

  /// Translates one ORDER BY item into a sort directive against the column
  /// label. Without a builder, only tells whether the item is a plain column.
  ///
  /// # Parameters
  ///
  /// - `item`: The order item to translate.
  ///
  /// # Returns
  ///
  /// `true` if the sort field was consumed, or `false` if the column
  /// could not be resolved.
  @Override
  public boolean addSortField(OrderItem item) {
    // Without a builder there is no catalog lookup, so an unknown column still counts as
    // consumable.
    if (criteria == null) return (item.getExpression() instanceof ColumnNode);
    try {
      var name = item.getName();
      // An unknown column throws ApiException, so nothing is added and false is returned.
      var col = catalog.getColumn(name);
      var id = columnLabel(col);
      var dir = "ASC";
      // Any direction other than Desc sorts ascending.
      if (item.getDirection() == SortDirection.Desc) dir = "DESC";
      criteria.addOrderBy(id, dir);
      return true;
    } catch (ApiException e) {
      return false;
    }
  }

  /// Translates a condition: an OR tree is flattened into an OR compound,
  /// anything else into an AND compound.
  ///
  /// # Parameters
  ///
  /// - `node`: The expression to translate.
  /// - `lefts`: Not used by this translator.
  /// - `asMainTable`: Passed to the leaf translation; when set, no leaf is
  /// translated.
  ///
  /// # Returns
  ///
  /// `true` if the expression was fully translated, `false` otherwise
  /// (also once a warning has been added).
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown by the translation.
  @Override
  public boolean visitNode(
    Expression node,
    ArrayList<Sink> lefts,
    boolean asMainTable
  ) throws ApiException {
    var result = false;
    // Only an OR at the top goes the OR route; single comparisons and every other shape take the
    // AND route.
    if (isOrNode(node))
      result = addOrFilters(node, asMainTable);
    else
      result = addAndFilters(node, asMainTable);
    // A date-inequality warning downgrades full success to false, so the caller does not treat the
    // predicate as exactly pushed down.
    if (result && warned) return false;
    return result;
  }

  /// Tells whether an expression node is an OR binary.
  ///
  /// # Parameters
  ///
  /// - `node`: The expression node to inspect.
  ///
  /// # Returns
  ///
  /// `true` if the node is a binary node combined with OR, `false` otherwise.
  private static boolean isOrNode(Expression node) {
    if (!(node instanceof BinaryNode)) return false;
    return ((BinaryNode) node).getOperator() == LogicalOperator.Or;
  }

  /// Flattens an AND subtree and sets an AND compound as the query of
  /// [#criteria]. Plain conditions are joined into one `MATCH_ALL` group,
  /// `MATCH_ANY` groups are kept apart. Factors that cannot be translated
  /// are recorded as unsupported and skipped.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression subtree to process.
  /// - `asMainTable`: Passed to the leaf translation.
  ///
  /// # Returns
  ///
  /// `true` if every factor was translated, `false` otherwise.
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown by the leaf translation.
  private boolean addAndFilters(
    Expression expr,
    boolean asMainTable
  ) throws ApiException {
    var factors = new ArrayList<Expression>();
    flattenAnd(expr, factors);
    var conditions = new ArrayList<Condition>();
    var compounds = new ArrayList<FilterGroup>();
    var result = true;
    for (var factor : factors) {
      // Each factor is converted on its own. A failed factor is left out of the query, so the
      // builder matches more rows than the predicate, and false reports this.
      var part = toFilterGroup(factor, asMainTable);
      if (part == null) {
        addUnsupported(factor);
        result = false;
        continue;
      }
      // Lone conditions and AND groups merge into one conjunctive list because AND is associative.
      // OR groups must stay separate parts.
      if ("MATCH_ANY".equals(part.getOperator()))
        compounds.add(part);
      else
        conditions.addAll(part.getConditions());
    }
    var terms = new ArrayList<FilterGroup>();
    if (!conditions.isEmpty())
      terms.add(new FilterGroup("MATCH_ALL", conditions));
    terms.addAll(compounds);
    // Nothing is set when no factor could be translated.
    if (criteria != null && !terms.isEmpty())
      criteria.setQuery(combineGroups(terms, "AND"));
    return result;
  }

  /// Flattens an OR subtree and sets an OR compound as the query of
  /// [#criteria]. Plain conditions are joined into one `MATCH_ANY` group,
  /// `MATCH_ALL` groups are kept apart. If any term cannot be translated,
  /// the whole OR is recorded as unsupported and nothing is set.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression subtree to process.
  /// - `asMainTable`: Passed to the leaf translation.
  ///
  /// # Returns
  ///
  /// `true` if every term was translated, `false` otherwise.
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown by the leaf translation.
  private boolean addOrFilters(
    Expression expr,
    boolean asMainTable
  ) throws ApiException {
    var terms = new ArrayList<Expression>();
    flattenOr(expr, terms);
    var conditions = new ArrayList<Condition>();
    var grouped = new ArrayList<FilterGroup>();
    for (var term : terms) {
      var part = toFilterGroup(term, asMainTable);
      if (part == null) {
        // Dropping one OR term would lose rows, so the whole OR is reported and no query is set.
        // Leaves already processed may still have added a warning.
        addUnsupported(expr);
        return false;
      }
      // AND groups stay separate parts; lone conditions and OR groups merge into a single
      // MATCH_ANY.
      if ("MATCH_ALL".equals(part.getOperator()))
        grouped.add(part);
      else
        conditions.addAll(part.getConditions());
    }
    var roots = new ArrayList<FilterGroup>();
    if (!conditions.isEmpty())
      roots.add(new FilterGroup("MATCH_ANY", conditions));
    roots.addAll(grouped);
    if (criteria != null && !roots.isEmpty())
      criteria.setQuery(combineGroups(roots, "OR"));
    return true;
  }

  /// Flattens nested ANDs into a list of their factors.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression subtree to flatten.
  /// - `out`: The output list, modified in place to contain
  /// all found factors.
  private void flattenAnd(Expression expr, ArrayList<Expression> out) {
    // Recursion depth grows with the length of the AND chain.
    if (expr instanceof BinaryNode
      && ((BinaryNode) expr).getOperator() == LogicalOperator.And) {
      flattenAnd(((BinaryNode) expr).getLeft(), out);
      flattenAnd(((BinaryNode) expr).getRight(), out);
    } else {
      out.add(expr);
    }
  }

  /// Flattens nested ORs into a list of their terms.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression subtree to flatten.
  /// - `out`: The output list, modified in place to contain
  /// all found terms.
  private void flattenOr(Expression expr, ArrayList<Expression> out) {
    if (expr instanceof BinaryNode
      && ((BinaryNode) expr).getOperator() == LogicalOperator.Or) {
      flattenOr(((BinaryNode) expr).getLeft(), out);
      flattenOr(((BinaryNode) expr).getRight(), out);
    } else {
      out.add(expr);
    }
  }

  /// Converts an expression into a flat [FilterGroup]. A comparison gives a
  /// group of one condition without operator; an AND/OR node merges its
  /// children when they use no other operator than its own.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression to convert.
  /// - `asMainTable`: Passed to the leaf translation.
  ///
  /// # Returns
  ///
  /// The flat group, or null if the structure cannot be flattened.
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown by leaf processing.
  private FilterGroup toFilterGroup(
    Expression expr,
    boolean asMainTable
  ) throws ApiException {
    if (expr instanceof ComparisonNode) {
      var condition = buildLeafCondition((ComparisonNode) expr, asMainTable);
      if (condition == null) return null;
      var children = new ArrayList<Condition>();
      children.add(condition);
      // The null operator marks a lone condition, which differs() accepts under either parent.
      return new FilterGroup(null, children);
    }
    if (expr instanceof BinaryNode) {
      var binary = (BinaryNode) expr;
      var operator = (binary.getOperator() == LogicalOperator.And)
        ? "MATCH_ALL" : "MATCH_ANY";
      var left = toFilterGroup(binary.getLeft(), asMainTable);
      var right = toFilterGroup(binary.getRight(), asMainTable);
      if (left == null || right == null) return null;
      // Mixed nesting has no flat form. For example, `a = 1 AND (b = 2 OR c = 3)` as one OR term
      // returns null, and the whole OR becomes unsupported.
      if (differs(left.getOperator(), operator)
        || differs(right.getOperator(), operator)) return null;
      var merged = new ArrayList<Condition>();
      merged.addAll(left.getConditions());
      merged.addAll(right.getConditions());
      return new FilterGroup(operator, merged);
    }
    // Unary nodes such as NOT, and any other node kind, cannot be converted.
    return null;
  }

  /// Tells whether a child's operator is present and unequal to the
  /// expected parent operator.
  ///
  /// # Parameters
  ///
  /// - `op`: The child operator.
  /// - `expected`: The expected parent operator.
  ///
  /// # Returns
  ///
  /// `true` if the operators mismatch, `false` otherwise.
  private static boolean differs(String op, String expected) {
    // A null operator means a single condition, which fits either parent.
    return (op != null && !op.equals(expected));
  }

  /// Folds the accumulated filter groups into a single query: one group is
  /// used as it is; several are wrapped as complex parts joined by the
  /// given keyword.
  ///
  /// # Parameters
  ///
  /// - `groups`: The filter groups to combine.
  /// - `keyword`: The joining keyword (`OR`/`AND`).
  ///
  /// # Returns
  ///
  /// The composed query.
  private Query combineGroups(
    ArrayList<FilterGroup> groups,
    String keyword
  ) {
    // A single group is not wrapped, so the keyword is ignored in that case.
    if (groups.size() == 1) return toFilterExpr(groups.get(0));
    var parts = new ArrayList<ComplexPart>();
    for (var group : groups)
      parts.add(DataServiceQueryBuilder.createComplexPart(keyword,
        toFilterExpr(group)));
    return DataServiceQueryBuilder.createComplexQuery(parts);
  }

  /// Turns a flat group into a query: a single condition is used directly;
  /// several are joined by the group's operator.
  ///
  /// # Parameters
  ///
  /// - `group`: The filter group to render.
  ///
  /// # Returns
  ///
  /// The rendered query.
  private MatchQuery toFilterExpr(FilterGroup group) {
    var children = group.getConditions();
    // With one condition the group's operator, possibly null, is not used.
    if (children.size() == 1)
      return DataServiceQueryBuilder.createQueryFromList(children);
    return DataServiceQueryBuilder.createMatchQuery(group.getOperator(),
      children);
  }

  /// Builds the condition for one comparison. The column must be
  /// filterable and support the operator; LIKE is only accepted for
  /// starts-with, ends-with and contains patterns. An inequality on a DATE
  /// column adds a warning.
  ///
  /// # Parameters
  ///
  /// - `cmp`: The comparison expression to build a condition from.
  /// - `inSubquery`: When set, no condition is built.
  ///
  /// # Returns
  ///
  /// The resulting condition, or null if none can be emitted.
  ///
  /// # Errors
  ///
  /// Propagates the exception thrown while reading the arguments.
  private Condition buildLeafCondition(
    ComparisonNode cmp,
    boolean inSubquery
  ) throws ApiException {
    // visitNode's asMainTable arrives here. When it is set, every leaf yields null, so every
    // factor is reported as unsupported.
    if (inSubquery) return null;
    var op = cmp.getOperator();
    var lhs = new ConditionArgs();
    var rhs = new ConditionArgs();
    if (!ConfigReader.readFilterArgs(cmp, lhs, rhs, catalog, op, "other:internalname")) return null;
    String supportedOps = lhs.column.getProperty("other:supportedoperators");
    var filterable = StringUtil.toBoolean(lhs.column.getProperty("other:filterable"), false);
    // The column must have filterable parse as true (a missing property counts as false) and list
    // the operator in supportedoperators.
    var supportedOp = filterable && !StringUtil.isBlank(supportedOps) && ConfigReader.supportsOperator(supportedOps, op);
    if (!supportedOp) return null;
    // The warning is added before the LIKE check and before buildCondition, so it can be recorded
    // even when no condition results. Only NOT_EQUAL, LESS and LESS_EQUAL on DATE columns warn;
    // TIMESTAMP columns and greater-than never do.
    if (isInequality(op) && isDate(lhs.column)) addWarning();
    if (op == CompareOp.LIKE) {
      var mode = LikeMatcher.parseLikeMode(rhs.getValue());
      // Rejects other LIKE patterns before buildCondition, which would also return null for them.
      if (mode != LikeMatcher.LikeMode.StartsWith && mode != LikeMatcher.LikeMode.EndsWith && mode != LikeMatcher.LikeMode.Contains) return null;
    }
    return buildCondition(op, lhs, rhs);
  }

  /// Records every leaf of an expression as an unsupported WHERE part,
  /// walking through binary and unary nodes.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression to walk.
  private void addUnsupported(Expression expr) {
    if (expr instanceof BinaryNode) {
      addUnsupported(((BinaryNode) expr).getLeft());
      addUnsupported(((BinaryNode) expr).getRight());
    } else if (expr instanceof UnaryNode) {
      addUnsupported(((UnaryNode) expr).getOperand());
    } else {
      // Each leaf becomes its own WHERE issue, so one OR can yield several issues.
      issues.add(new Issue(expr, ClauseType.Where));
    }
  }

  /// Translates one selected expression. A wildcard registers every DATE
  /// column; a column is added as a control id; a DISTINCT wrapper is
  /// accepted over a column; supported aggregates are registered.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression to inspect.
  ///
  /// # Returns
  ///
  /// `true` if the expression was handled, `false` otherwise.
  @Override
  public boolean visitExpression(Expression expr) {
    if (expr instanceof UnsupportedNode) {
      return false;
    }
    if (expr instanceof WildcardNode) {
      // A wildcard adds no control ids to the builder; it only collects DATE columns.
      addAllDateColumns();
      return true;
    }
    if (expr instanceof ColumnNode) {
      var columnName = expr.getName();
      var id = resolveColumn(columnName);
      // resolveColumn falls back to the name, so columns missing from the catalog are still added
      // by name.
      if (criteria != null) criteria.addControlId(id);
      addDateColumn(columnName);
      return true;
    }
    // DISTINCT(col) in the select list is accepted, but nothing is recorded for it.
    if (isDistinctWrapper(expr)) return isDistinctColumn((FunctionNode) expr);
    if (expr instanceof FunctionNode) {
      var fn = (FunctionNode) expr;
      var functionName = aggregateName(fn);
      if (isSupportedAggregate(fn, functionName))
        return handleAggregate(fn, functionName);
    }
    return false;
  }

  /// Registers a supported aggregate. A count-like aggregate is refused in
  /// a grouped query; aggregates that cannot pair with the registered ones
  /// move the count-like ones to the displaced list.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to process.
  /// - `functionName`: The canonical, normalized name of the aggregate.
  ///
  /// # Returns
  ///
  /// `true` if the aggregate was handled, `false` otherwise.
  private boolean handleAggregate(FunctionNode fn, String functionName) {
    var columnName = getColumnName(fn);
    // True only for COUNT, COUNT_DISTINCT or MIN over a catalog DATE column.
    var countLike = isCountLike(functionName, columnName);
    // Count-like aggregates are refused in grouped queries. That is why addNotEqualFilter never
    // fires when GROUP BY is present.
    if (countLike && hasGroupBy()) {
      return false;
    }
    // On a conflict the registered count-like aggregates move to the displaced list. An incoming
    // count-like aggregate is then refused; any other one is still registered.
    if (conflictsWithAggregates(columnName, countLike)) {
      moveCountLikeAggregates();
      if (countLike) return false;
    }
    // Without a builder the aggregate is still registered, so later compatibility checks take it
    // into account.
    if (criteria != null && !addAggregation(fn, functionName))
      return false;
    aggregates.add(fn);
    return true;
  }

  /// Tells whether the incoming aggregate conflicts with the registered
  /// ones: a count-like one conflicts unless it pairs with all of them,
  /// any other one if it does not pair with the first count-like column.
  ///
  /// # Parameters
  ///
  /// - `columnName`: The column being referenced.
  /// - `countLike`: Whether the incoming aggregate is count-like.
  ///
  /// # Returns
  ///
  /// `true` if there is a conflict, `false` otherwise.
  private boolean conflictsWithAggregates(String columnName, boolean countLike) {
    // A count-like aggregate must share its label with every registered aggregate, including
    // non-count-like ones. With nothing registered there is no conflict.
    if (countLike) return !pairsWithAll(columnName);
    var anchor = firstCountLikeColumn();
    // With no count-like aggregate registered, any other aggregate fits.
    if (anchor == null) return false;
    return !compatible(anchor, columnName);
  }

  /// Finds the column of the first registered count-like aggregate.
  ///
  /// # Returns
  ///
  /// The column name of the first count-like aggregate, or null if none exists.
  private String firstCountLikeColumn() {
    for (var pending : aggregates) {
      if (isCountLikeAggregate(pending))
        return getColumnName(pending);
    }
    return null;
  }

  /// Tells whether a registered aggregate is count-like.
  ///
  /// # Parameters
  ///
  /// - `pending`: The registered function node.
  ///
  /// # Returns
  ///
  /// `true` if the aggregate is count-like, `false` otherwise.
  private boolean isCountLikeAggregate(FunctionNode pending) {
    return isCountLike(aggregateName(pending), getColumnName(pending));
  }

  /// Tells whether a column pairs with every registered aggregate.
  ///
  /// # Parameters
  ///
  /// - `columnName`: The column being referenced.
  ///
  /// # Returns
  ///
  /// `true` if it pairs with everything, `false` otherwise.
  private boolean pairsWithAll(String columnName) {
    for (var pending : aggregates) {
      if (!compatible(getColumnName(pending), columnName)) return false;
    }
    return true;
  }

  /// Tells whether two column names resolve to the same column label.
  /// Null and wildcard names never match.
  ///
  /// # Parameters
  ///
  /// - `first`: The first column.
  /// - `second`: The second column.
  ///
  /// # Returns
  ///
  /// `true` if both resolve to the same label, `false` otherwise.
  private boolean compatible(String first, String second) {
    // Wildcards never pair, so a registered COUNT(*) makes every later count-like aggregate
    // conflict.
    if (first == null || second == null || "*".equals(first) || "*".equals(second)) return false;
    // Names pair when their resolved labels are equal, ignoring case, even if the select names
    // differ.
    return StringUtil.equalsIgnoreCase(resolveColumn(first), resolveColumn(second));
  }

  /// Moves the count-like aggregates from the registered list to the
  /// displaced list.
  private void moveCountLikeAggregates() {
    // Iterates backwards so remove(i) never shifts an element not yet visited. The moved
    // aggregates therefore land in reverse registration order.
    for (var i = aggregates.size() - 1; i >= 0; i--) {
      var pending = aggregates.get(i);
      if (isCountLikeAggregate(pending)) {
        displacedAggregates.add(pending);
        aggregates.remove(i);
      }
    }
  }

  /// Adds a `NOT_EQUAL ""` condition on the column of the first count-like
  /// aggregate, if there is one.
  private void addNotEqualFilter () {
    // Only the first count-like aggregate's column gets this condition, even when several are
    // registered.
    var columnName = firstCountLikeColumn();
    if (columnName == null) return;
    criteria.addCondition(DataServiceQueryBuilder.literalCondition(resolveColumn(columnName), "NOT_EQUAL", ""));
  }

  /// Tells whether an aggregate over a column can be translated alongside
  /// the registered aggregates.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to inspect.
  ///
  /// # Returns
  ///
  /// `true` if the function passes all the criteria, `false` otherwise.
  public boolean isServerAggregate(FunctionNode fn) {
    var args = fn.getArgs();
    // Argument-less functions are refused before the aggregate name is examined.
    if (args == null || args.isEmpty()) return false;
    var functionName = aggregateName(fn);
    if (!isSupportedAggregate(fn, functionName)) return false;
    var columnName = getColumnName(fn);
    if (columnName == null || "*".equals(columnName)) return false;
    // COUNT and COUNT_DISTINCT over DATE or TIMESTAMP columns are refused
    if (("COUNT".equals(functionName) || "COUNT_DISTINCT".equals(functionName))
      && isDateOrTime(findColumn(columnName))) return false;
    // With no count-like anchor registered, only non-count-like aggregates pass. Once an anchor
    // exists, the column must resolve to the anchor's label.
    var anchor = firstCountLikeColumn();
    if (anchor == null) return !isCountLike(functionName, columnName);
    return compatible(columnName, anchor);
  }

  /// Hands the displaced aggregates over to the caller and clears the list
  /// that records them.
  ///
  /// # Returns
  ///
  /// The displaced aggregates, in the order they were moved.
  public ArrayList<FunctionNode> drainDisplacedAggregates() {
    // Returns a copy, because clearing the list would otherwise empty what the caller holds.
    var copy = new ArrayList<>(displacedAggregates);
    displacedAggregates.clear();
    return copy;
  }

  /// Adds every DATE column of the catalog to the date columns.
  private void addAllDateColumns() {
    var columns = catalog.getColumns();
    for (var column : columns) {
      // Uses catalog names, so a column also selected explicitly appears twice.
      if (isDate(column)) dateColumns.add(column.getName());
    }
  }

  /// Adds a column to the date columns if it is a DATE column.
  ///
  /// # Parameters
  ///
  /// - `columnName`: The column name to resolve.
  private void addDateColumn(String columnName) {
    if (isDateColumn(columnName)) dateColumns.add(columnName);
  }

  /// Tells whether a column is DATE-typed.
  ///
  /// # Parameters
  ///
  /// - `columnName`: The column name to resolve.
  ///
  /// # Returns
  ///
  /// `true` if the column exists and is DATE-typed, `false` otherwise.
  private boolean isDateColumn(String columnName) {
    try {
      // Unknown columns count as non-DATE rather than failing.
      return isDate(catalog.getColumn(columnName));
    } catch (ApiException e) {
      return false;
    }
  }

  /// Registers an aggregation over the column and sets the data-service
  /// type to `AGGREGATION`. If the function has an alias, maps it to the
  /// aggregation alias, and adds MIN/MAX over DATE columns to the date
  /// columns.
  ///
  /// # Parameters
  ///
  /// - `fn`: The aggregate function node.
  /// - `functionName`: The canonical, normalized name of the aggregate.
  ///
  /// # Returns
  ///
  /// `true` if the aggregation was added, `false` otherwise.
  private boolean addAggregation(FunctionNode fn, String functionName) {
    var columnName = getColumnName(fn);
    String column;
    if (columnName == null || "*".equals(columnName)) {
      // Only COUNT may use a wildcard argument; it is passed to the builder as `*`.
      if (!"COUNT".equals(functionName)) return false;
      column = "*";
    } else {
      column = resolveColumn(columnName);
    }
    criteria.addAggregation(column, functionName);
    criteria.setDataServiceType("AGGREGATION");
    var outAlias = fn.getAlias();
    // Without an alias, nothing is mapped and MIN/MAX columns are not added to the date columns.
    if (!StringUtil.isBlank(outAlias)) {
      var alias = DataServiceQueryBuilder.buildAggregationAlias(column, functionName);
      aliases.put(outAlias, alias);
      if ("MIN".equals(functionName) || "MAX".equals(functionName)) {
        if (isDateColumn(columnName)) dateColumns.add(outAlias);
      }
    }
    return true;
  }

  /// Tells whether an aggregate is count-like: COUNT, COUNT_DISTINCT or MIN
  /// over a DATE column.
  ///
  /// # Parameters
  ///
  /// - `functionName`: The canonical aggregate name.
  /// - `columnName`: The column being referenced.
  ///
  /// # Returns
  ///
  /// `true` if the aggregate is count-like, `false` otherwise.
  private boolean isCountLike(String functionName, String columnName) {
    if (columnName == null || "*".equals(columnName)) return false;
    // MIN counts as count-like; MAX does not.
    var isCount = "COUNT".equals(functionName) || "COUNT_DISTINCT".equals(functionName) || "MIN".equals(functionName);
    // The wildcard check above keeps COUNT(*) from ever being count-like.
    return isCount && isDateColumn(columnName);
  }

  /// Extracts the column name from the function's argument, looking
  /// through a DISTINCT wrapper.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to interpret.
  ///
  /// # Returns
  ///
  /// The column name, `*` for wildcard, or null if the argument is not a column.
  private String getColumnName(FunctionNode fn) {
    var arg = unwrapDistinct(fn);
    // A wildcard inside DISTINCT also yields `*`.
    if (arg instanceof WildcardNode) return "*";
    if (arg instanceof ColumnNode) return arg.getName();
    return null;
  }

  /// Maps a select name to its column label, falling back to the name
  /// when the catalog has no entry.
  ///
  /// # Parameters
  ///
  /// - `columnName`: The column name.
  ///
  /// # Returns
  ///
  /// The label of the column.
  private String resolveColumn(String columnName) {
    try {
      return columnLabel(catalog.getColumn(columnName));
    } catch (ApiException e) {
      // Unknown names are used verbatim as labels instead of raising an error.
      return columnName;
    }
  }

  /// Walks the HAVING condition's AND chain and adds its aggregate
  /// comparisons as having conditions.
  ///
  /// # Parameters
  ///
  /// - `sn`: The select node containing the HAVING condition.
  private void applyHaving(SelectNode sn) {
    var having = sn.getHaving();
    if (having == null) return;
    applyAndClauses(having);
  }

  /// Descends through AND nodes and handles each comparison; an OR node
  /// stops the descent.
  ///
  /// # Parameters
  ///
  /// - `expr`: The predicate to translate.
  private void applyAndClauses(Expression expr) {
    if (expr instanceof BinaryNode) {
      var binary = (BinaryNode) expr;
      // Under an OR nothing is added, but sibling AND branches are still processed.
      if (binary.getOperator() != LogicalOperator.And) return;
      applyAndClauses(binary.getLeft());
      applyAndClauses(binary.getRight());
    } else if (expr instanceof ComparisonNode) {
      addHavingCondition((ComparisonNode) expr);
    }
  }

  /// Adds an aggregate-to-value comparison as a having condition.
  /// Comparisons without an aggregate on the left or a value on the right
  /// are skipped.
  ///
  /// # Parameters
  ///
  /// - `cmp`: The comparison node.
  private void addHavingCondition(ComparisonNode cmp) {
    var left = cmp.getLeft();
    // Only aggregate-on-the-left comparisons qualify; `5 < COUNT(x)` is skipped.
    if (!(left instanceof FunctionNode)) return;
    var fn = (FunctionNode) left;
    // The normalized aggregate name, with `_DISTINCT` added for a DISTINCT argument, serves as the
    // having alias.
    var aliasName = aggregateName(fn);
    String id;
    var columnName = getColumnName(fn);
    if (columnName == null) return;
    var opStr = operatorName(cmp.getOperator());
    if (opStr == null) return;
    ExecutionContext column = null;
    if ("*".equals(columnName))
      id = columnName;
    else {
      column = findColumn(columnName);
      id = (column != null) ? columnLabel(column) : columnName;
    }
    // -1 matches neither DATE nor TIMESTAMP, so the value passes through formatValue unchanged.
    int type = (column != null) ? column.getType() : -1;
    var rhs = cmp.getRight();
    if (rhs instanceof ValueNode) {
      // The cast fails with ClassCastException if the literal's value is not a String.
      var value = (String) ((ValueNode) rhs).getValue();
      if (value == null) value = "";
      // criteria is used without a null check here; translate has already returned when it is
      // null.
      criteria.addHavingCondition(id, opStr, aliasName, formatValue(value, type));
    }
  }

  /// Maps a comparison operator without a LIKE pattern.
  private static String operatorName(CompareOp op) {
    return toOperatorName(op, "");
  }

  /// Translates a comparison operator to the builder's operator name, using
  /// the pattern to pick the LIKE operator.
  ///
  /// # Parameters
  ///
  /// - `op`: The comparison operator.
  /// - `likePattern`: The `LIKE` pattern.
  ///
  /// # Returns
  ///
  /// The operator name, or null if unsupported.
  private static String toOperatorName(CompareOp op, String likePattern) {
    if (op == null) return null;
    if (op == CompareOp.EQUAL) return "EQUAL";
    if (op == CompareOp.NOT_EQUAL) return "NOT_EQUAL";
    if (op == CompareOp.BIGGER) return "GREATER";
    if (op == CompareOp.BIGGER_EQUAL) return "GREATER_EQUAL";
    if (op == CompareOp.SMALLER) return "LESS";
    if (op == CompareOp.SMALLER_EQUAL) return "LESS_EQUAL";
    if (op == CompareOp.IN) return "LIST";
    if (op == CompareOp.LIKE) return likeOperatorName(likePattern);
    return null;
  }

  /// Tells whether the operator is NOT_EQUAL, SMALLER or SMALLER_EQUAL.
  private static boolean isInequality (CompareOp op) {
    // Only these three operators trigger the DATE warning.
    return op == CompareOp.NOT_EQUAL || op == CompareOp.SMALLER || op == CompareOp.SMALLER_EQUAL;
  }

  /// Adds a warning only if there wasn't already one
  private void addWarning () {
    // At most one warning per translator, since the flag is never reset.
    if (!warned) {
      issues.add(new Issue(Messages.SUPPORT_WARNING, ClauseType.Where));
      warned = true;
    }
  }

  /// Maps a LIKE pattern's derived mode to a string operator,
  /// or null for unsupported.
  ///
  /// # Parameters
  ///
  /// - `pattern`: The LIKE pattern string.
  ///
  /// # Returns
  ///
  /// The string operator, or null if unsupported.
  private static String likeOperatorName(String pattern) {
    var mode = LikeMatcher.parseLikeMode(pattern);
    if (mode == LikeMatcher.LikeMode.StartsWith) return "STR_START_WITH";
    if (mode == LikeMatcher.LikeMode.EndsWith) return "STR_END_WITH";
    if (mode == LikeMatcher.LikeMode.Contains) return "STR_CONTAIN";
    return null;
  }

  /// Returns the label of a column from its control id, falling back to
  /// its name.
  ///
  /// # Parameters
  ///
  /// - `column`: The column context.
  ///
  /// # Returns
  ///
  /// The column label.
  private String columnLabel(ExecutionContext column) {
    return StringUtil.valueOrDefault(column.getProperty("other:controlid"), column.getName());
  }

  /// Looks up a catalog column, or null if absent.
  ///
  /// # Parameters
  ///
  /// - `name`: The column name.
  ///
  /// # Returns
  ///
  /// The catalog column context, or null if not found.
  private ExecutionContext findColumn(String name) {
    try {
      return catalog.getColumn(name);
    } catch (ApiException e) {
      return null;
    }
  }

  /// Tells whether a column is DATE-typed.
  ///
  /// # Parameters
  ///
  /// - `column`: The column context.
  ///
  /// # Returns
  ///
  /// `true` if the column is non-null and DATE-typed, `false` otherwise.
  private static boolean isDate(ExecutionContext column) {
    // TIMESTAMP columns are not DATE here, so every DATE-only rule skips them.
    return (column != null && column.getType() == Types.DATE);
  }

  /// Tells whether a column is DATE- or TIMESTAMP-typed.
  private static boolean isDateOrTime(ExecutionContext column) {
    return (column != null && (column.getType() == Types.DATE || column.getType() == Types.TIMESTAMP));
  }

  /// Tells whether the function is a supported aggregate over a column
  /// argument, or COUNT over a wildcard.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to inspect.
  /// - `functionName`: The canonical, normalized name of the aggregate.
  ///
  /// # Returns
  ///
  /// `true` if the aggregate is supported, `false` otherwise.
  private boolean isSupportedAggregate(FunctionNode fn, String functionName) {
    // Exact, case-sensitive comparison against the name produced by aggregateName.
    if (!"COUNT".equals(functionName) && !"COUNT_DISTINCT".equals(functionName)
      && !"AVG".equals(functionName) && !"SUM".equals(functionName) && !"MIN".equals(functionName)
      && !"MAX".equals(functionName)
      && !"AVG_DISTINCT".equals(functionName)
      && !"SUM_DISTINCT".equals(functionName)) return false;
    var arg = unwrapDistinct(fn);
    // COUNT(*) and COUNT(DISTINCT *) are the only accepted non-column arguments.
    if ("COUNT".equals(functionName) && arg instanceof WildcardNode) return true;
    return (arg instanceof ColumnNode);
  }

  /// Tells whether the expression is a `DISTINCT` function.
  ///
  /// # Parameters
  ///
  /// - `expr`: The expression node to inspect.
  ///
  /// # Returns
  ///
  /// `true` if the expression is a function named `DISTINCT`, `false` otherwise.
  private static boolean isDistinctWrapper(Expression expr) {
    return (expr instanceof FunctionNode)
      && StringUtil.equalsIgnoreCase("DISTINCT", expr.getName());
  }

  /// Returns the function's first argument, or null if it has none.
  private static Expression getFirstArg(FunctionNode fn) {
    var argList = fn.getArgs();
    return (argList != null && !argList.isEmpty()) ? argList.get(0) : null;
  }

  /// Normalizes the aggregate's function name and appends `_DISTINCT` if
  /// its first argument is a `DISTINCT` wrapper.
  ///
  /// # Parameters
  ///
  /// - `fn`: The aggregate function node.
  ///
  /// # Returns
  ///
  /// The canonical, normalized name of the aggregate.
  private static String aggregateName(FunctionNode fn) {
    var name = StringUtil.normalizeName(fn.getName());
    // A DISTINCT first argument turns name `N` into `N_DISTINCT`, which is how COUNT_DISTINCT,
    // AVG_DISTINCT and SUM_DISTINCT arise.
    if (isDistinctWrapper(getFirstArg(fn))) return name + "_DISTINCT";
    return name;
  }

  /// Unwraps a `DISTINCT(col)` argument to the inner expression.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to unwrap.
  ///
  /// # Returns
  ///
  /// The unwrapped expression, or null if the distinct cannot be unwrapped.
  private static Expression unwrapDistinct (FunctionNode fn) {
    var arg = getFirstArg(fn);
    if (!isDistinctWrapper(arg)) return arg;
    var inner = ((FunctionNode) arg).getArgs();
    // A DISTINCT with zero or several arguments yields null, which callers treat as not a column.
    return (inner != null && inner.size() == 1) ? inner.get(0) : null;
  }

  /// Tells whether `DISTINCT` is wrapping a column.
  ///
  /// # Parameters
  ///
  /// - `fn`: The function node to inspect.
  ///
  /// # Returns
  ///
  /// `true` if the distinct wraps a column, `false` otherwise.
  private static boolean isDistinctColumn(FunctionNode fn) {
    return unwrapDistinct(fn) instanceof ColumnNode;
  }
}
