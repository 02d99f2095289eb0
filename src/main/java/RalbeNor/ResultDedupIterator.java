package RalbeNor;

/**
 * Collects all rows of the predecessor first and then returns the pending rows
 * that were also recorded after {@link #beginEmitting()}.
 */
class ResultDedupIterator extends RowIterator {

    private RowSet target;
    private RowSet pending;
    private RowSet emitted;
    /**
     * Set once the predecessor has been read to its end; reset clears it again.
     */
    private boolean drained;

    ResultDedupIterator(RowPredicate pred, RowDataAccessor rowDataAccessor, QueryEngine queryEngine,
          QueryOptions jobOptions, CostEstimator estimator, boolean stopOnFirst, ExpressionBinder binder)
          throws Exception
    {
        super(pred, rowDataAccessor, queryEngine, jobOptions, estimator, stopOnFirst, binder);
        pending = new RowSet(binder);
        emitted = new RowSet(binder);
        target = pending;
        drained = false;
    }

    protected boolean isEmitted(Row row){
        return emitted.contains(row);
    }

    @Override
    protected void beginEmitting(){
        target = emitted;
    }

    @Override
    protected void reset(RowData rowData) throws Exception{
        super.reset(rowData);
        pending.clear();
        emitted.clear();
        // After a reset, incoming rows are collected into pending again until beginEmitting is
        // called.
        target = pending;
        drained = false;
    }

    @Override
    protected Row next(RowData rowData, Row group) throws Exception
    {
        if(!drained) {
            // Drain the input predecessor fully before returning any data
            Row row = super.next(rowData, group);
            while(row != null){
                // After beginEmitting, a row is recorded as emitted only if it is pending. Rows
                // that were never pending are dropped.
                if(target == emitted && !pending.contains(row)){
                    // skip rows that are no longer pending
                }
                else {
                    target.addRow(row);
                }
            	row = super.next(rowData, group);
            }	
            drained = true;
        }
        
        // Each pending row is consumed. Only rows also present in emitted are returned; the others
        // are discarded.
        while(pending.size() > 0){
        	Row row = pending.takeFirst();
        	if(isEmitted(row)){
        		return row;
        	}
        }

        return null;
    }

    @Override
    protected void resetFrom(Object data) throws Exception
    {
        reset((RowData) data);
    }
}
