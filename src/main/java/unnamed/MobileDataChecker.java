/*
 * Reads the global "mobile_data" setting. Only the value 1 counts as on, and a missing setting
 * reads as 0.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class MobileDataChecker {
    /** The system's "mobile_data" setting. */
    public static boolean isMobileDataEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }
}
