package unnamed;

import android.app.Application;

/**
 * Holds the application the statistics are sent for.
 */
public class StatisticsHelper {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
