/*
 * Reports whether the device-wide automatic sync setting is on.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

public class AutoSyncChecker {
    public static boolean isAutoSyncEnabled(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }
}
