package RalbeNor;

import java.io.Serializable;

/**
 * Holds a value scoped to the current thread, delegating to InheritableThreadLocal
 * so that child threads inherit the value.
 */
public class ThreadScopedHolder<T extends Serializable>
{
    private final InheritableThreadLocal<T> threadValue = new InheritableThreadLocal<>();

    public T get()
    {
        // Null when no value is held or inherited for the current thread.
        return threadValue.get();
    }
}
