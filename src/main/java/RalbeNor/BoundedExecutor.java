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
    protected StepResult combine(StepState state,
                    StepResult result) throws Exception
    {
        // Take the value from the result if the state already has one or the
        // result compares above the bound; otherwise keep the state's own.
        state.setValue( ( state.hasValue()
            ? result
            : ( state.compare( result, getBound() ) > 0 )
                ? result
                : state ).getValue() );

        // Return state object to the caller.
        return state;
    }

    @Override
    protected StepState createState(StepNode node,
                        int index,
                        boolean isEventBufferSafe)
    {
        // The state is passed through prepareState both when it is created and again in finish.
        return prepareState( super.createState( node,
            index,
            isEventBufferSafe ) );
    }

    @Override
    protected StepResult finish(StepState state) throws Exception
    {
        return prepareState( state );
    }

    @Override
    public boolean isIntermediate()
    {
        // Always true for this executor.
        return true;
    }
}
