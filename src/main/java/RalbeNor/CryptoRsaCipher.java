/*
 * Wraps the base cipher with an RSA delegate built from the same key and provider. The setters
 * forward to the delegate, and handleProperty sends each stream property to the delegate, the base
 * class, or both.
 */
package RalbeNor;

public class CryptoRsaCipher extends CryptoBase
{
    /**
     * Built once in the constructor; every setter and each RSA property name goes to it.
     */
    RsaDelegate delegate;

    public CryptoRsaCipher(Object key, Object provider)
    {
        super(key, provider);

        this.delegate = new RsaDelegate(key, provider);
    }

    public void setEnabled(boolean enabled)
    {
        delegate.setEnabled(enabled);
    }

    public void setOption(String option)
    {
        delegate.setOption(option);
    }

    public void setAlgorithm(String algo)
    {
        delegate.setAlgorithm(algo);
    }

    public void setLegacyMode(boolean legacy)
    {
        delegate.setLegacyMode(legacy);
    }

    @Override
    protected String handleProperty(StreamProperty property) throws CodecException
    {
        String result;

        // For a read, or when neither API selector is set, the delegate handles the
        // property only if an RSA padding or selector option is present.
        if (property.isGet() || (!property.is("UseCryptoAPI") && !property.is("UseInternalSecurityAPI")))
        {
            if (property.is("UseCryptoAPI") || property.is("UseInternalSecurityAPI") ||
                property.is("UsePSS") || property.is("UseOAEP") || property.is("RequirePSS") || property.is("RequireOAEP") ||
                property.is("OAEPRSAHashAlgorithm") || property.is("OAEPMGF1HashAlgorithm") || property.is("OAEPParams"))
            {
                // Reads of these names, and writes of the padding and hash names, are answered by
                // the delegate alone and never reach the base class.
                result = delegate.handleProperty(property);
            }
            else
            {
                result = super.handleProperty(property);
            }
        }
        else
        {
            // Writing either API selector goes to both: the delegate's result is discarded and the
            // base class's result is returned.
            delegate.handleProperty(property);
            result = super.handleProperty(property);
        }

        return result;
    }
}
