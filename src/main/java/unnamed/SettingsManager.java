package unnamed;

import android.content.Context;

/**
 * Holds the context the settings are read with; the settings themselves are AlarmSettings.
 */
public class SettingsManager {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
