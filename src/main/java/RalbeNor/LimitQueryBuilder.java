package RalbeNor;

import java.sql.Types;

/// Query builder that, when the query has a literal limit and no LIMIT
/// clause in the context, replaces the limit with `row count + offset`.
public class LimitQueryBuilder extends BaseQueryBuilder {

  public LimitQueryBuilder (ParseContext globalContext) {
    super(globalContext);
  }

  @Override
  protected SelectNode buildQuery(ParseContext context, QueryOptions options) throws Exception {
    var sn = super.buildQuery(context, options);
    if (sn == null) return null;
    // Applies only to literal limits when the context has no LIMIT clause.
    var useOffset = sn.getLimitNode() instanceof ValueNode && context.getClause(ClauseType.Limit) == null;
    if (useOffset) {
      var offset = sn.getOffset();
      var rowCount = sn.getRowCount();
      if (rowCount > -1 && offset > 0) {
        // LIMIT 10 OFFSET 5 gives the parent select a limit of 15; a negative row count or zero
        // offset changes nothing.
        var newLimit = Integer.valueOf(rowCount + offset);
        var newValue = new ValueNode(new Literal(Types.INTEGER, newLimit, null));
        ((SelectNode)sn.getParentRef().get()).setLimit(newValue);
      }
    }
    return sn;
  }
}
