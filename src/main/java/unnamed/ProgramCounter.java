/*
 * Counts the app processes that the ActivityManager reports as running; it returns 0 when the
 * service or its process list is null.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProgramCounter {
    /** Number of running app processes. */
    public static int getProgramCount(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        return processes != null ? processes.size() : 0;
    }
}
