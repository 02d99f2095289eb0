/*
 * Streams rows from the reader in batches and pushes each row's values to registered listeners,
 * without keeping any row. A pool of listeners is filled in the constructor and handed out by
 * acquireListener, but acquiring a listener does not register it, so addListener must be called
 * before it receives rows. Each advance call reads up to one batch and reports whether any row
 * arrived.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.List;

class BatchFetchCursor extends AbstractCursor implements Cursor
{
    private List<CursorListener> listeners;
    private List<CursorListener> freeListeners = new ArrayList<CursorListener>();
    private QueryOptions options;

    BatchFetchCursor(int poolSize, RowData rowData, ColumnSet descriptor, QueryOptions options)
    {
        super(rowData, descriptor, false);
        this.options = options;

        // The pool starts with poolSize listeners; zero or a negative count leaves it empty.
        while(poolSize-- > 0)
        {
            freeListeners.add(new PooledRowListener(this));
        }
    }

    /**
     * Reads rows until the batch size is reached or the reader runs out, and returns true when at
     * least one row was read. A batch size of zero or less skips the loop and gives false at once.
     */
    private boolean fetchBatch() throws Exception
    {
        ExecutionContext[] columns = getColumns();
        int batchSize = getBatchSize();
        int rowCount;

        for (rowCount = 0; rowCount < batchSize; rowCount++)
        {
            if (!getReader().hasNext())
            {
                break;
            }

            // A fresh array is built for each row, so no two rows share storage; the column count
            // only sizes it, and values are read from the reader by position.
            Object[] values = new Object[columns.length];

            for(int index = 0; index < columns.length; index++)
            {
                values[index] = getReader().getValue(index);
            }

            // With no listener registered, rows are still read from the reader and then dropped.
            if (listeners != null)
            {
                for (CursorListener listener : listeners)
                {
                    listener.onRows(values);
                }
            }
        }

        return rowCount > 0;
    }

    @Override
    public int getBatchSize() throws Exception
    {
        // A positive fetch size on the reader wins; otherwise the max-rows option sets the batch.
        // For example, a fetch size of 0 and max rows of 500 give batches of up to 500.
        int batchSize = LimitUtil.fetchSizeOf(getReader());
        return (batchSize > 0) ? batchSize : options.getMaxRows();
    }

    @Override
    public boolean advance() throws Exception
    {
        return fetchBatch();
    }

    @Override
    public Object getColumn(int ordinal) throws Exception
    {
        return null;
    }

    @Override
    public Object getValueAt(int row, int ordinal) throws Exception
    {
        return null;
    }

    @Override
    public ColumnSet getRowDescriptor()
    {
        return descriptor;
    }

    @Override
    public CursorListener acquireListener(String target) throws Exception
    {
        CursorListener result;

        // Takes the last pooled listener so removal happens at the end of the list; when the pool
        // is empty, a new listener bound to this cursor is created instead.
        if (freeListeners.size() > 0)
        {
            result = freeListeners.get(freeListeners.size() - 1);
            freeListeners.remove(freeListeners.size() - 1);
        }
        else
        {
            result = new PooledRowListener(this);
        }

        result.setTarget(target);
        return result;
    }

    @Override
    public void addListener(CursorListener listener)
    {
        // The list is created on the first registration, so it stays null until addListener is
        // called.
        if (listeners == null)
        {
            listeners = new ArrayList<CursorListener>();
        }

        listeners.add(listener);
    }
}
