package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/** Lists the grouping expressions of a query block: calls among them are not aggregates. */
public class ExpressionAnalyzer
{
	public Result analyze(AnalysisRequest request) throws Exception
	{
		List<Expression> found = new ArrayList<>();
		BlockReference ref = request.getFrame().getBlock();
		if (ref != null && ref.getScope() instanceof SelectNode && ((SelectNode) ref.getScope()).getGroupByItems() != null)
			found.addAll(((SelectNode) ref.getScope()).getGroupByItems());
		return new Result(found);
	}

	/** The expressions found. */
	public static class Result
	{
		private final List<Expression> expressions;

		Result(List<Expression> expressions)
		{
			this.expressions = expressions;
		}

		public List<Expression> getExpressions()
		{
			return expressions;
		}
	}
}
