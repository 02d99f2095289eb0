package RalbeNor;

/**
 * Window stage that reuses existing rows and otherwise creates pooled or
 * default rows.
 */
public class WindowStage extends AbstractWindowStage {
	
	private boolean pooled;

	public WindowStage(WindowTable windowTable, ExecutionContext context,
			WindowClause window, boolean pooled) {
		super(windowTable, context, window);
		this.pooled = pooled;
	}

	@Override
    public void process(String partition, RowPosition newPosition, RowPosition previousPosition,
                         RowPosition lastPosition, boolean old) throws Exception {
		// The steps run in order: add when lastPosition is null, remove when old, then refresh when the
		// lead is active. Add and remove can both apply in one call.
		if(lastPosition == null) {
			addPartition(partition);
		}

		if(old) {
			removePartition(partition);
		}

	    if(getLead().isActive()) {
	    	refreshPartition(partition);
	    }
	}
	
	@Override
	protected WindowRow newRow(RowList rows, int pos, boolean add) {
		// A row at an existing position is reused; a new one is made only past the end.
		if(rows.size() > pos) 
		  return (WindowRow) rows.getAt(pos);
		
		return pooled ? new PooledWindowRow() : new DefaultWindowRow();
	}
	
	@Override
	protected Row initRow(WindowRow windowRow, Row row) throws Exception {
		// windowRow must be a DefaultWindowRow. The initialised windowRow is
		// returned in place of row.
		WindowLead leadImpl = getLead();
		
		((DefaultWindowRow)windowRow).init(leadImpl.getLower(),
                leadImpl.getUpper(), getTable());
		
		return windowRow;
	}
	
	@Override
	public int priority() {
		return -5;
	}
}
