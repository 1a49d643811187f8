/*
 * Reads screen brightness values from Settings.System: the mode, the level, and whether a level is
 * stored at all.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class BrightnessReader {
    public static boolean isAutoBrightness(Context context) {
        // A missing mode defaults to manual, so it reads false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** Screen brightness 0..255. */
    public static int getBrightness(Context context) {
        // A missing level reads as 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /** Whether the system holds a brightness value at all. */
    public static boolean isBrightnessAvailable(Context context) {
        try {
            // This overload has no default and throws when the setting is absent, and that
            // exception is the answer.
            Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return true;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}
