package unnamed;

/**
 * Stand-in for the install-attribution SDK's log settings: its logs follow the app's own debug
 * switch, Logger.DEBUG.
 */
public class LogSettings {
    private static final LogSettings instance = new LogSettings();

    public static LogSettings getInstance() {
        return instance;
    }

    public boolean isLogEnabled() {
        return Logger.DEBUG;
    }

    public boolean isLogsDisabled() {
        return !Logger.DEBUG;
    }
}
