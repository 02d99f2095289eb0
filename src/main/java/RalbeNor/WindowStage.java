package RalbeNor;

/**
 * Window stage that reuses existing rows and otherwise creates pooled or
 * default rows.
 */
public class WindowStage extends AbstractWindowStage {
	
	private boolean pooled;

	public WindowStage(WindowTable windowTable, ExecutionContext context,
			WindowClause window, boolean preserved) {
		super(windowTable, context, window);
		this.pooled = preserved;
	}

	@Override
    public void process(String partition, RowPosition first, RowPosition second,
                         RowPosition third, boolean old) throws Exception {
		// The steps run in order: add when third is null, remove when old, then refresh when the
		// lead is active. Add and remove can both apply in one call.
		if(third == null) {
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
	protected Row initRow(WindowRow lead, Row row) throws Exception {
		// getLead() must be a WindowLead and lead a DefaultWindowRow. The initialised lead is
		// returned in place of row.
		WindowLead leadImpl = (WindowLead) getLead();
		
		((DefaultWindowRow)lead).init(leadImpl.getLower(),
                leadImpl.getUpper(), getTable());
		
		return lead;
	}
	
	@Override
	public int priority() {
		return -5;
	}
}
