package unnamed;

import android.content.Context;

/**
 * Holds the context scheduled tasks run with.
 */
public class TaskScheduler {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
