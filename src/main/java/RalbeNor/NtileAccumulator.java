package RalbeNor;

import java.sql.Types;
import java.util.List;

/**
 * NTILE(n): the partition's rows, in the window's order, are dealt into n numbered buckets; with
 * N rows the first N mod n buckets hold one row more than the others.
 */
public class NtileAccumulator extends WindowAccumulator
{
	private long buckets;
	private NodeList<OrderItem> orderItems = new NodeList<>();

	public NtileAccumulator(long buckets)
	{
		super(Types.BIGINT, buckets);
		this.buckets = buckets;
	}

	public void configure(long buckets, NodeList<OrderItem> orderItems, NodeList<Expression> partitionItems)
	{
		this.buckets = buckets;
		this.orderItems = orderItems;
		setObject(buckets);
	}

	@Override
	public void apply(List<WindowRow> partition, EvalContext ctx) throws Exception
	{
		List<WindowRow> rows = QueryEngine.sortRows(partition, orderItems, ctx);
		long n = rows.size(), small = n / buckets, extra = n % buckets;
		long bucket = 1, used = 0;
		for (WindowRow row : rows)
		{
			if (used == small + (bucket <= extra ? 1 : 0))
			{
				bucket++;
				used = 0;
			}
			row.setWindowValue(bucket);
			used++;
		}
	}
}
