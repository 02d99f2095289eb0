package RalbeNor;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

/** The products whose URL prefixes the driver knows, and their property definitions. */
public class ProductRegistry {

    /** Lowercase product names; index 0 is the generic product. */
    public static final String[] productNames = {"jdbc"};

    /**
     * A fresh cursor over the product's property definitions, null for an unknown product. The
     * generic definitions are the driver's documented properties with their defaults.
     */
    public static PropertyDefinitions getDefinitions(String product) {
        if (!productNames[0].equals(product)) {
            return null;
        }
        try {
            DriverPropertyInfo[] info = new JdEdwardsDriver().getPropertyInfo("jdbc:jdedwards:", new Properties());
            return new PropertyDefinitions(info);
        } catch (Exception e) {
            return null;
        }
    }
}
