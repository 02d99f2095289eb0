package RalbeNor;

import java.util.HashMap;
import java.util.Map;

/**
 * RSA side of CryptoRsaCipher: holds the padding options (OAEP/PSS and their hashes), the API
 * selectors and the enabled/option/algorithm/legacy state the cipher hands on.
 */
class RsaDelegate
{
    private final Map<String, String> options = new HashMap<>();
    private boolean enabled = true;
    private String option = "";
    private String algorithm = "";
    private boolean legacyMode = false;

    RsaDelegate(Object key, Object provider)
    {
        // The key and provider objects are not used by the option handling.
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    void setOption(String option)
    {
        this.option = option;
    }

    void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    void setLegacyMode(boolean legacyMode)
    {
        this.legacyMode = legacyMode;
    }

    boolean isEnabled()
    {
        return enabled;
    }

    String getOption()
    {
        return option;
    }

    String getAlgorithm()
    {
        return algorithm;
    }

    boolean isLegacyMode()
    {
        return legacyMode;
    }

    /** A read returns the stored option ("" when unset); a set stores it and returns "". */
    String handleProperty(StreamProperty property)
    {
        String name = property.getName().toLowerCase();
        if (property.isGet())
        {
            String value = options.get(name);
            return value == null ? "" : value;
        }
        options.put(name, property.getValue());
        return "";
    }
}
