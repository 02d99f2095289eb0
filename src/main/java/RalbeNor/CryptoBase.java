package RalbeNor;

/**
 * Base of the cipher components: keeps the key and provider objects it was made with.
 */
public abstract class CryptoBase extends ComponentBase
{
    protected final Object key;
    protected final Object provider;

    protected CryptoBase(Object key, Object provider)
    {
        this.key = key;
        this.provider = provider;
    }
}
