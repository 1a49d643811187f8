package unnamed;

/**
 * Switches that the remote configuration may turn. No configuration server is reachable here,
 * so each keeps its default.
 */
public class ConfigManager {
    private static ConfigManager instance;
    /** Whether AppWhitelist skips its 15-second recency check; on (false) by default. */
    private boolean timeCheckDisabled = false;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public boolean isTimeCheckDisabled() {
        return timeCheckDisabled;
    }
}
