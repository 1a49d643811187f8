/*
 * Reports whether airplane mode is switched on.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class AirplaneModeChecker {
    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }
}
