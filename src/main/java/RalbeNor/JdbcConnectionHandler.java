package RalbeNor;

import java.sql.Driver;
import java.util.Properties;

/** The JDBC side of a connection: the driver that made it, the caller's properties and the URL. */
public class JdbcConnectionHandler {

    private Driver driver;
    private Properties callerProperties;
    private String url;

    public void setDriver(Driver driver, Properties callerProperties) {
        this.driver = driver;
        this.callerProperties = callerProperties;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Driver getDriver() {
        return driver;
    }

    public Properties getCallerProperties() {
        return callerProperties;
    }

    public String getUrl() {
        return url;
    }
}
