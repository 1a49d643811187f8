/*
 * Static logging helpers that write to the Android log under a tag built from the SDK version and
 * build number. info, debug, error and warn write only while LogSettings reports logging enabled.
 * debugAlways is gated instead by the separate logs-disabled setting.
 */
package unnamed;

import android.util.Log;

public class AppsFlyerLogger {
    public static final String TAG = "AppsFlyer_" + SdkBuildInfo.VERSION + "." + SdkBuildInfo.BUILD_NUMBER;

    public static void info(String msg)
    {
        if(isLogEnabled())
            Log.i(TAG, msg);
    }

    public static void debug(String msg)
    {
        if(isLogEnabled())
            Log.d(TAG, msg);
    }

    public static void error(String msg, Throwable throwable)
    {
        if(isLogEnabled())
            Log.e(TAG, msg, throwable);
    }

    public static void warn(String msg)
    {
        if(isLogEnabled())
            Log.w(TAG, msg);
    }


    private static boolean isLogEnabled()
    {
        return LogSettings.getInstance().isLogEnabled() ;
    }

    public static void debugAlways(String msg) {
        if (!isLogsDisabled())
            Log.d(TAG, msg);
    }

    private static boolean isLogsDisabled()
    {
        return LogSettings.getInstance().isLogsDisabled();
    }
}
