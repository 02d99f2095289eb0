package RalbeNor;

/**
 * Collects all rows of the predecessor first and then returns the pending rows
 * that were also recorded after {@link #onFollowingInput()}.
 */
class ResultDedupIterator extends RowIterator {

    private RowSet target;
    private RowSet pending;
    private RowSet matched;
    /**
     * Set once the predecessor has been read to its end; reset clears it again.
     */
    private boolean drained;

    ResultDedupIterator(RowPredicate pred, RowDataAccessor rowDataAccessor, QueryEngine queryEngine,
          QueryOptions options, CostEstimator estimator, boolean stopOnFirst, ExpressionBinder binder)
          throws Exception
    {
        super(pred, rowDataAccessor, queryEngine, options, estimator, stopOnFirst, binder);
        pending = new RowSet(binder);
        matched = new RowSet(binder);
        target = pending;
        drained = false;
    }

    protected boolean isMatched(Row row){
        return matched.contains(row);
    }

    @Override
    protected void onFollowingInput(){
        target = matched;
    }

    @Override
    protected void reset(RowData rowData) throws Exception{
        super.reset(rowData);
        pending.clear();
        matched.clear();
        // After a reset, incoming rows are collected into pending again until onFollowingInput is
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
                // After onFollowingInput, a row is recorded as matched only if it is pending. Rows
                // that were never pending are dropped.
                if(target == matched && !pending.contains(row)){
                    // skip rows that are no longer pending
                }
                else {
                    target.addRow(row);
                }
            	row = super.next(rowData, group);
            }	
            drained = true;
        }
        
        // Each pending row is consumed. Only rows also present in matched are returned; the others
        // are discarded.
        while(pending.size() > 0){
        	Row row = pending.takeFirst();
        	if(isMatched(row)){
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
