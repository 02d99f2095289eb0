package RalbeNor;

import java.sql.Driver;
import java.util.Properties;

/** The JDBC side of a connection: the driver that made it and the URL it was made with (the caller's properties are not kept). */
public class JdbcConnectionHandler {

    private Driver driver;
    private String url;

    public void setDriver(Driver driver, Properties callerProperties) {
        this.driver = driver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Driver getDriver() {
        return driver;
    }
}
