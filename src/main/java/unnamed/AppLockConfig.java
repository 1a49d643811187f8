/*
 * Lazily created singleton that reads and writes the app lock's on/off flag in the AppComponents
 * preference store.
 */
package unnamed;

/**
 * The app lock's master switch, kept in the app's store.
 */
public class AppLockConfig {
    private static final String KEY_ENABLED = "key_applock_enabled";
    private static AppLockConfig instance;

    public static synchronized AppLockConfig getInstance() {
        if (instance == null) {
            instance = new AppLockConfig();
        }
        return instance;
    }

    public boolean isEnabled() {
        // Until setEnabled has stored a value, the lock reads as off.
        return AppComponents.getInstance().getPreferenceStore().getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        AppComponents.getInstance().getPreferenceStore().putBoolean(KEY_ENABLED, enabled);
    }
}
