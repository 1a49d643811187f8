/*
 * Writes debug-level log lines only while DEBUG is true.
 */
package unnamed;

import android.util.Log;

/** The app's log. */
public class Logger {
    public static boolean DEBUG = true;

    public static void log(String tag, String message) {
        if (DEBUG) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(message));
        }
    }
}
