package RalbeNor;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Log appender that writes to a {@code java.util.logging.Logger}. The logger name
 * follows the {@code JAVASYNCLOG://} prefix of the location; "CData" is used when
 * none is given.
 */
public class JavaLogAppender extends LogAppender {

    private Logger logger;

    /** Text added by {@link #appendPrefix(StringBuilder)}. **/
    private String prefix;

    /** Source method reported with each record. **/
    private String sourceMethod;

    /**
     * @param location log location starting with {@code JAVASYNCLOG://}
     * @param verbosity log level [0-5]
     * @param name     value passed to the base appender
     */
    public JavaLogAppender(String location, int verbosity, String name) {
        super(name);

        String loggerName = location.substring("JAVASYNCLOG://".length());

        if (loggerName.length() == 0) {
            loggerName = "CData";
        }

        this.level = verbosity;
        // Reuses a logger already registered with the LogManager; otherwise Logger.getLogger
        // creates one.
        logger = LogManager.getLogManager().getLogger(loggerName);
        if (logger == null) {
            logger = Logger.getLogger(loggerName);
        }
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSourceMethod(String sourceMethod) {
        this.sourceMethod = sourceMethod;
    }

    @Override
    protected void publish(int messageLevel, String message) {
        // The source class is always reported as "CData". sourceMethod stays null until it is set.
        logger.logp(toJulLevel(messageLevel), "CData", sourceMethod, message);
    }

    @Override
    protected boolean isEnabled() {
        // Always true after construction, because the constructor assigns the result of
        // Logger.getLogger when no logger is registered.
        return logger != null;
    }

    @Override
    protected void appendPrefix(StringBuilder sb) {
        // A null or empty prefix adds nothing.
        if (StringUtil.isEmpty(prefix)) {
            return;
        }
        sb.append(prefix);
    }

    /**
     * Maps a numeric log level to a JUL Level.
     */
    private Level toJulLevel(int messageLevel) {
        // Lower numbers are more severe: 0 maps to WARNING and 5 to FINEST. Any value outside 0 to
        // 5 maps to OFF.
        switch (messageLevel) {
            case 0:
                return Level.WARNING;
            case 1:
                return Level.INFO;
            case 2:
                return Level.CONFIG;
            case 3:
                return Level.FINE;
            case 4:
                return Level.FINER;
            case 5:
                return Level.FINEST;
            default:
                return Level.OFF;
        }
    }
}
