package unnamed;

/**
 * Whether this is the app's first launch. The first call records the launch, so later calls (and
 * later starts) answer false.
 */
public class LaunchState {
    private static final String KEY_LAUNCHED = "key_app_launched";

    public static boolean isFirstLaunch() {
        PreferenceStore store = AppComponents.getInstance().getPreferenceStore();
        if (store.getBoolean(KEY_LAUNCHED, false)) {
            return false;
        }
        store.putBoolean(KEY_LAUNCHED, true);
        return true;
    }
}
