package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;

import com.dravabex.security.R;

import java.util.Collections;
import java.util.HashSet;

/**
 * 白名单应用.
 */
public class AppWhitelist {

    /**
     * Static and shared by all callers. loadCoreList adds without clearing, so repeated loads
     * accumulate; the set absorbs duplicates.
     */
    private static HashSet<String> coreApps = new HashSet<String>();
    /**
     * One timestamp per package, and the latest call wins. Values come from elapsedRealtime, so
     * curTime in isRecent must come from the same clock.
     */
    private static SimpleArrayMap<String, Long> lastActionTimes = new SimpleArrayMap<String, Long>();

    /**
     * Load core app list from resources.
     */
    public static void loadCoreList(Context context) {
        String[] apps = context.getResources().getStringArray(R.array.default_core_list);
        Collections.addAll(coreApps, apps);
    }

    /**
     * Return true if the app is in core list.
     */
    public static boolean isCoreApp(String packageName) {
        return coreApps.contains(packageName);
    }

    /**
     * Return true if the flag is set and the package looks like a dialer, phone or contacts app.
     */
    public static boolean isPhoneApp(String packageName, boolean enabled) {
        // Substring match, so any package containing "phone" qualifies. "android" must match the
        // whole name, ignoring case.
        return enabled && (packageName.contains("dialer") || packageName.contains("phone")
                || packageName.contains("contacts") || packageName.equalsIgnoreCase("android"));
    }

    public static void recordTime(String packageName) {
        lastActionTimes.put(packageName, SystemClock.elapsedRealtime());
    }

    /**
     * Return true if the app was recorded within 15 seconds of the given time, or the config check is disabled.
     */
    public static boolean isRecent(String packageName, long curTime) {
        Long lastTime = lastActionTimes.get(packageName);
        // A package that was never recorded gives false even when the time check is disabled. The
        // window includes its end: recorded at 1000, curTime 16000 is true and 16001 is false.
        return lastTime != null && (curTime - lastTime <= 15000 || ConfigManager.getInstance().isTimeCheckDisabled());
    }
}
