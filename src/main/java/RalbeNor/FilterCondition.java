package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/// Immutable filter condition made of SQL WHERE text, a three-valued outcome
/// and an optional value propagation map.
class FilterCondition implements ConditionSource
{
    /// SQL WHERE clause text
    private final String whereSql;

    /// Logical evaluation result: true, false, or null when unknown
    private final Boolean outcome;

    /// True when a where exists
    private final boolean present;

    /// True when the outcome is definitive
    private final boolean definite;

    /// True when the known outcome is not definitive but stems from contradictory values
    private final boolean contradictory;

    /// True when the condition is partial
    private final boolean partial;

    /// Value propagation map of constrained columns
    private final ValueMap propagation;

    /// Primary constructor
    ///
    /// @param present the where is present
    /// @param whereSql SQL WHERE clause text
    /// @param outcome Logical evaluation result
    /// @param partial True when the condition is partial
    /// @param propagation Map of constrained columns
    public FilterCondition(boolean present, String whereSql, Boolean outcome, boolean partial, ValueMap propagation)
    {
        this(present, whereSql, outcome, false, false, partial, propagation);
    }

    /// Constructor with definite flag
    ///
    /// @param present the where is present
    /// @param whereSql SQL WHERE clause text
    /// @param outcome Logical evaluation result
    /// @param definite True when this condition is definitive
    /// @param partial True when the condition is partial
    /// @param propagation Map of constrained columns
    public FilterCondition(boolean present, String whereSql, Boolean outcome, boolean definite, boolean partial, ValueMap propagation)
    {
        this(present, whereSql, outcome, definite, false, partial, propagation);
    }

    /// Canonical constructor
    ///
    /// @param present the where is present
    /// @param whereSql SQL WHERE clause text
    /// @param outcome Logical evaluation result
    /// @param definite True when this condition is definitive
    /// @param contradictory True when a known, non-definitive outcome stems from contradictory values
    /// @param partial True when the condition is partial
    /// @param propagation Map of constrained columns
    private FilterCondition(boolean present, String whereSql, Boolean outcome, boolean definite, boolean contradictory, boolean partial, ValueMap propagation)
    {
        this.present = present;
        // A blank WHERE text is stored as the always-true "1=1", so combined SQL never gets an
        // empty operand.
        this.whereSql = (StringUtil.isBlank(whereSql)) ? "1=1" : whereSql;
        this.outcome = outcome;
        // Definiteness needs a known outcome; an unknown outcome is never definite, whatever the
        // flag says.
        this.definite = (outcome != null) && definite;
        // At most one of definite and contradictory is set, and neither is set when the outcome is
        // unknown.
        this.contradictory = (outcome != null) && !this.definite && contradictory;
        this.partial = partial;
        this.propagation = propagation;
    }

    /// Joins two WHERE clause SQL strings with a logical operator
    ///
    /// @param left left operand
    /// @param right right operand
    /// @param operator AND or OR
    /// @return combined SQL string with parentheses
    private static String joinSql(FilterCondition left, FilterCondition right, String operator)
    {
        // An absent side adds "1=1", which leaves AND unchanged, instead of its stored text. E.g.
        // absent AND "A=1" gives "(1=1 AND A=1)".
        String leftText = left.isPresent() ? left.getWhereSql() : "1=1";
        String rightText = right.isPresent() ? right.getWhereSql() : "1=1";

        return "(" + leftText + operator + rightText + ")";
    }

    /// Logical evaluation result: true, false, or null when unknown
    public Boolean getOutcome()
    {
        return outcome;
    }

    /// SQL WHERE clause text
    public String getWhereSql()
    {
        return whereSql;
    }

    /// True when a where exists
    public boolean isPresent()
    {
        return present;
    }

    /// True when outcome is unknown
    public boolean isUnknown()
    {
        return (outcome == null);
    }

    /// True when the outcome is false
    public boolean isFalse()
    {
        return (outcome != null) && outcome.equals(false);
    }

    /// True when the outcome is true
    public boolean isTrue()
    {
        return (outcome != null) && outcome.equals(true);
    }

    /// True when outcome is definitive
    public boolean isDefinite()
    {
        return definite;
    }

    private boolean isDefiniteTrue()
    {
        return definite && isTrue();
    }

    private boolean isDefiniteFalse()
    {
        return definite && isFalse();
    }

    /// Evaluates whether the AND outcome is definitive
    private static boolean isAndDefinite(FilterCondition left, FilterCondition right, Boolean outcome)
    {
        // An unknown outcome is never definite.
        if (outcome == null)
        {
            return false;
        }

        // A definite true needs both sides definitely true; a definite false needs only one side
        // definitely false.
        return outcome.equals(true) ?
            (left.isDefiniteTrue() && right.isDefiniteTrue()) :
            (left.isDefiniteFalse() || right.isDefiniteFalse());
    }

    /// Evaluates whether the OR outcome is definitive
    private static boolean isOrDefinite(FilterCondition left, FilterCondition right, Boolean outcome)
    {
        if (outcome == null)
        {
            return false;
        }

        // This is the dual of AND: one definitely true side is enough for true, and false needs
        // both sides definitely false.
        return outcome.equals(true) ?
            (left.isDefiniteTrue() || right.isDefiniteTrue()) :
            (left.isDefiniteFalse() && right.isDefiniteFalse());
    }

    /**
     * True when at least one side is contradictory and neither side has a plain known outcome; the
     * result becomes the contradictory flag of the combined condition.
     */
    private static boolean keepsContradiction(FilterCondition left, FilterCondition right)
    {
        return (left.contradictory || right.contradictory) && (left.isUnknown() || left.contradictory) && (right.isUnknown() || right.contradictory);
    }

    /// Combines this condition with another using logical AND and adds the result to conditions.
    ///
    /// When value propagation expands entries into several alternatives, the cross product
    /// of those alternatives is added instead.
    ///
    /// @param other condition to combine
    /// @param conditions receives the combined conditions
    /// @param context query context
    public void intersectInto(FilterCondition other, List<FilterCondition> conditions, QueryContext context) throws Exception
    {
        // A definitely true side leaves AND unchanged, so the other side is added as is, with no
        // new SQL or propagation.
        if (other.isDefiniteTrue())
        {
            conditions.add(this);
            return;
        }

        if (this.isDefiniteTrue())
        {
            conditions.add(other);
            return;
        }

        Boolean newOutcome = null;

        // A true but not definite side still gives way to an unknown other side; a known other
        // side sets the result's outcome.
        if (this.isTrue())
        {
            if (other.isUnknown())
            {
                conditions.add(other);
                return;
            }

            newOutcome = other.outcome;
        }
        else if (other.isTrue())
        {
           if (this.isUnknown())
            {
                conditions.add(this);
                return;
            }

            newOutcome = this.outcome;
        }
        else if (this.isFalse() || other.isFalse())
        {
            // Any false side makes the AND false.
            newOutcome = false;
        }

        // The result has a WHERE only when both sides have one.
        boolean newPresent = this.isPresent() && other.isPresent();
        boolean newPartial = this.partial || other.partial;

        ValueMap newPropagation = null;
        boolean isContradiction = false;

        // Propagation runs only when the outcome is unknown, both sides are present and both carry
        // maps; otherwise the plain joined SQL is used.
        if ((newOutcome == null) && newPresent && (this.propagation != null) && (other.propagation != null))
        {
            newPropagation = ValuePropagator.intersect(this.propagation, other.propagation, PropagationMode.ValuePropagation, context.getValueContext());
        }

        StringBuilder newSql = null;

        if (newPropagation != null)
        {
            MessageSink messageSink = Diagnostics.sinkFor(context.getSession());

            // A null operator means the join type is neither AND nor OR; no entries are walked and
            // the plain join is used.
            String operator = joinOperator(newPropagation, " AND ");
            List<List<ValueEntry>> unions = null;
            List<ValueEntry> intersects = null;

            if (operator != null)
            {
                for(ValueEntry entry : newPropagation.values())
                {
                    // One contradictory entry makes the whole AND false. The collected SQL, map
                    // and alternatives are dropped, and the plain join text is kept with
                    // contradictory set.
                    if (entry.isContradiction())
                    {
                        isContradiction = true;
                        newOutcome = false;
                        newSql = null;
                        newPropagation = null;
                        unions = null;
                        messageSink.report(MessageCode.CONTRADICTION, Severity.WARNING);
                        break;
                    }
                    else
                    {
                        // An entry that expands to more than one alternative is held for the cross
                        // product and adds no SQL here.
                        List<ValueEntry> expandedEntries = entry.expand(context);

                        if ((expandedEntries != null) && (expandedEntries.size() > 1))
                        {
                            if (unions == null)
                            {
                                unions = new ArrayList<List<ValueEntry>>();
                            }

                            unions.add(expandedEntries);
                            continue;
                        }

                        if (intersects == null)
                        {
                            intersects = new ArrayList<ValueEntry>();
                        }

                        String fullSql = entry.getSql();
                        newSql = (newSql == null) ? new StringBuilder().append("(").append(fullSql).append(")") : newSql.append(operator).append("(").append(fullSql).append(")");
                        intersects.add(entry);
                    }
                }
            }

            // Instead of one combined condition, the cross product of the alternative groups and
            // the single-valued entries is added. E.g. groups of 2 and 3 alternatives give 6
            // pairwise intersections before the single-valued entries are applied.
            if ((unions != null) && (conditions != null))
            {
                List<FilterCondition> expression = new ArrayList<FilterCondition>();

                for (List<ValueEntry> union : unions)
                {
                    expression = crossProduct(toConditions(union, context), expression, context);
                }

                if (intersects != null)
                {
                    for (FilterCondition single : toConditions(intersects, context))
                        expression = crossProduct(List.of(single), expression, context);
                }

                conditions.addAll(expression);
                return;
            }

            // The propagated SQL is compared with the plain "(this) AND (other)" text, and a
            // difference is reported as a warning; a silent sink skips the comparison.
            if (!(messageSink instanceof SilentMessageSink) && (newSql != null))
            {
                String whereSql = this.getWhereSql();
                whereSql = "(" + whereSql + ") AND (" + other.getWhereSql() + ")";

                if (!StringUtil.areEqual(newSql.toString(), whereSql))
                {
                    messageSink.report(MessageCode.PREFIX.withMessage(newSql.toString() + MessageCode.MIDDLE.getText() + whereSql + MessageCode.SUFFIX.getText()), Severity.WARNING);
                }
            }
        }

        if (newSql == null)
        {
            // ANDing a condition with an identical WHERE text yields that condition, so no wrapper
            // is built, unless a false side sets the outcome.
            if (newOutcome == null && StringUtil.areEqual(this.getWhereSql(), other.getWhereSql()))
            {
                conditions.add(this);
                return;
            }

            newSql = new StringBuilder(joinSql(this, other, " AND "));
        }

        // The result is partial when either side is partial.
        conditions.add(new FilterCondition(newPresent, newSql.toString(), newOutcome, isAndDefinite(this, other, newOutcome), isContradiction || keepsContradiction(this, other), newPartial, newPropagation));
    }

    /**
     * Each entry becomes a present, partial condition with an unknown outcome and a one-entry map
     * of that entry's join type.
     */
    private List<FilterCondition> toConditions(List<ValueEntry> entries, QueryContext context) throws Exception
    {
        List<FilterCondition> conditions = new ArrayList<>();

        for (ValueEntry se : entries)
        {
            String sql = se.getSql();
            ValueMap map = new ValueMap(se.getJoinType(), se, context);
            conditions.add(new FilterCondition(true, sql, null, true, map));
        }

        return conditions;
    }

    /**
     * When right is empty, left's items are appended to right and right itself is returned, so the
     * caller's list is changed. Otherwise every pair is ANDed into a new list, and each pair adds
     * one or more conditions.
     */
    private List<FilterCondition> crossProduct(List<FilterCondition> left, List<FilterCondition> right, QueryContext context) throws Exception
    {
        if (right.isEmpty())
        {
            right.addAll(left);
            return right;
        }

        ArrayList<FilterCondition> result = new ArrayList<>();

        for (FilterCondition le : left)
        {
            for (FilterCondition re : right)
            {
                re.intersectInto(le, result, context);
            }
        }

        return result;
    }

    /**
     * Any join type other than AND or OR gives null, and callers then build no SQL from the
     * entries.
     */
    private String joinOperator(ValueMap propagation, String defaultOperator)
    {
        if (propagation == null)
        {
            return defaultOperator;
        }

        ValueMap.JoinType joinType = propagation.getJoinType();

        return (joinType == ValueMap.JoinType.OR) ? " OR " : ((joinType == ValueMap.JoinType.AND) ? " AND " : null);
    }

    /// Combines this condition with another using logical OR.
    ///
    /// Returns null when allowPartial is false, either side is partial and both outcomes are unknown.
    /// A definitively false side yields the other side unchanged.
    ///
    /// @param other condition to combine
    /// @param allowPartial allows combining partial conditions whose outcomes are both unknown
    /// @param context query context
    /// @return combined condition, or null
    public FilterCondition or(FilterCondition other, boolean allowPartial, QueryContext context) throws Exception
    {
        if (!allowPartial && (this.partial || other.partial) && other.isUnknown() && this.isUnknown())
        {
            return null;
        }

        // A definitely false side leaves OR unchanged, so the other side is returned as is.
        if (other.isDefiniteFalse())
        {
            return this;
        }

        if (this.isDefiniteFalse())
        {
            return other;
        }

        Boolean newOutcome = null;

        // A false side gives way to an unknown other side; a known other side sets the result's
        // outcome.
        if (this.isFalse())
        {
            if (other.isUnknown())
            {
                return other;
            }

            newOutcome = other.getOutcome();
        }
        else if (other.isFalse())
        {
            if (this.isUnknown())
            {
                return this;
            }

            newOutcome = this.getOutcome();
        }
        else if (this.isTrue() || other.isTrue())
        {
            // Any true side makes the OR true.
            newOutcome = true;
        }

        boolean newPresent = this.isPresent() && other.isPresent();
        StringBuilder newSql = null;
        ValueMap newPropagation = null;

        if ((newOutcome == null) && newPresent && (this.propagation != null) && (other.propagation != null))
        {
            newPropagation = ValuePropagator.union(this.propagation, other.propagation, PropagationMode.ValuePropagation, context.getValueContext());
        }

        if (newPropagation != null)
        {
            String operator = joinOperator(newPropagation, " OR ");

            if (operator != null)
            {
                for(ValueEntry entry : newPropagation.values())
                {
                    // Contradictory entries can never be true, so they are left out of the OR
                    // text.
                    if (!entry.isContradiction())
                    {
                        String fullSql = entry.getSql();
                        newSql = (newSql == null) ? new StringBuilder().append("(").append(fullSql).append(")") : newSql.append(operator).append("(").append(fullSql).append(")");
                    }
                }
            }

            // When every entry was contradictory, no SQL was built, so the map is dropped and the
            // plain join is used.
            if ((operator != null) && (newSql == null))
            {
                newPropagation = null;
            }

            MessageSink messageSink = Diagnostics.sinkFor(context.getSession());

            if (!(messageSink instanceof SilentMessageSink) && (newSql != null))
            {
                String whereSql = this.getWhereSql();
                whereSql = "(" + whereSql + ") OR (" + other.getWhereSql() + ")";

                if (!StringUtil.areEqual(newSql.toString(), whereSql))
                {
                    messageSink.report(MessageCode.PREFIX.withMessage(newSql.toString() + MessageCode.MIDDLE.getText() + whereSql + MessageCode.SUFFIX.getText()), Severity.WARNING);
                }
            }
        }

        if (newSql == null)
        {
            newSql = new StringBuilder(joinSql(this, other, " OR "));
        }

        // An OR result is never partial.
        return new FilterCondition(newPresent, newSql.toString(), newOutcome, isOrDefinite(this, other, newOutcome), keepsContradiction(this, other), false, newPropagation);
    }

    /// Negates this condition.
    ///
    /// The WHERE text is wrapped with NOT () and a known outcome is inverted.
    ///
    /// @param context query context
    /// @return negated condition
    public FilterCondition not(QueryContext context) throws Exception
    {
        String whereSql = this.whereSql != null ? "NOT (" + this.whereSql + ")" : null;

        // An absent condition negates to another absent one with outcome true, keeping its partial
        // flag and map.
        if (!this.isPresent())
        {
            return new FilterCondition(false, whereSql, true, false, partial, propagation);
        }

        // A false that comes from contradictory values negates to an unknown outcome with no map,
        // not to true.
        if (contradictory)
        {
            return new FilterCondition(true, whereSql, null, false, false, partial, null);
        }

        Boolean negatedOutcome = null;

        if (this.isTrue())
        {
            negatedOutcome = false;
        }
        else if (this.isFalse())
        {
            negatedOutcome = true;
        }

        StringBuilder newSql = null;

        ValueMap negatedMap = (propagation == null) ? null : propagation.propagate(PropagationMode.ValuePropagation, context.getValueContext());

        if (negatedMap != null)
        {
            String operator = joinOperator(negatedMap, " AND ");

            if (operator != null)
            {
                for(ValueEntry entry : negatedMap.values())
                {
                    // A contradictory or blank entry drops the propagated text and map; the
                    // NOT-wrapped text is used instead.
                    if (entry.isContradiction())
                    {
                        newSql = null;
                        negatedMap = null;
                        break;
                    }

                    String fullSql = entry.getSql();

                    if (StringUtil.isBlank(fullSql))
                    {
                        newSql = null;
                        negatedMap = null;
                        break;
                    }

                    newSql = (newSql == null) ? new StringBuilder().append("(").append(fullSql).append(")") : newSql.append(operator).append("(").append(fullSql).append(")");
                }
            }

            MessageSink messageSink = Diagnostics.sinkFor(context.getSession());

            if (!(messageSink instanceof SilentMessageSink) && (newSql != null) && (!StringUtil.areEqual(newSql.toString(), whereSql)))
            {
                messageSink.report(MessageCode.PREFIX.withMessage(newSql.toString() + MessageCode.MIDDLE.getText() + whereSql + MessageCode.SUFFIX.getText()), Severity.WARNING);
            }
        }

        // The definite flag carries over, so definitely true becomes definitely false and the
        // reverse; an unknown outcome stays non-definite.
        return new FilterCondition(true, (newSql != null) ? newSql.toString() : whereSql, negatedOutcome, definite, partial, negatedMap);

    }
}
