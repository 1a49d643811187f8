package unnamed;

import android.content.Context;

/** Whether the app's protection is switched on (the real-time protection setting). */
public class SettingsChecker {
    public static boolean isEnabled(Context context) {
        return AppComponents.getInstance().getAlarmSettings().isRealTimeProtectionEnabled();
    }
}
