package RalbeNor;

public class CryptoRsaCipher extends CryptoBase
{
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
    protected String transform(StreamProperty property) throws CodecException
    {
        String result;

        // For a default property, or when neither API selector is set, the delegate handles the
        // property only if an RSA padding or selector option is present.
        if (property.isDefault() || (!property.hasProperty("UseCryptoAPI") && !property.hasProperty("UseInternalSecurityAPI")))
        {
            if (property.hasProperty("UseCryptoAPI") || property.hasProperty("UseInternalSecurityAPI") ||
                property.hasProperty("UsePSS") || property.hasProperty("UseOAEP") || property.hasProperty("RequirePSS") || property.hasProperty("RequireOAEP") ||
                property.hasProperty("OAEPRSAHashAlgorithm") || property.hasProperty("OAEPMGF1HashAlgorithm") || property.hasProperty("OAEPParams"))
            {
                result = delegate.transform(property);
            }
            else
            {
                result = super.transform(property);
            }
        }
        else
        {
            // When an API selector is set, the delegate runs for its side effects and the base
            // class produces the result.
            delegate.transform(property);
            result = super.transform(property);
        }

        return result;
    }
}
