package unnamed;

/**
 * The language wrapper: created once at start.
 */
public class LanguageManager {
    private static LanguageManager instance;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }
}
