package RalbeNor;

// Step executor that sets each state's value either from the given result or
// from the state itself, depending on the executor's bound.
public class BoundedExecutor extends StepExecutor
{
    public BoundedExecutor(ExecutionMode executionMode,
        ExecutionContext executionContext,
        LinkResolver linkResolver)
    {
        super(executionMode,
            executionContext,
            linkResolver);
    }

    /**
     * Updates the given state in place and returns that same object.
     */
    @Override
    protected StepResult combine(StepState cx,
                    StepResult handle) throws Exception
    {
        // Take the value from the result if the state already has one or the
        // result compares above the bound; otherwise keep the state's own.
        cx.setValue( ( cx.hasValue()
            ? handle
            : ( cx.compare( handle, getBound() ) > 0 )
                ? handle
                : cx ).getValue() );

        // Return state object to the caller.
        return cx;
    }

    @Override
    protected StepState createState(StepNode sn,
                        int index,
                        boolean isEventBufferSafe)
    {
        StepState cx = super.createState( sn,
            index,
            isEventBufferSafe );

        // The state is passed through prepareState both when it is created and again in finish.
        return prepareState( cx );
    }

    @Override
    protected StepResult finish(StepState cx) throws Exception
    {
        return prepareState( cx );
    }

    @Override
    public boolean isIntermediate()
    {
        // Always true for this executor.
        return true;
    }
}
