/*
 * Keeps a repeating report going on the main handler. Each run hands the report to the worker
 * thread and posts itself again a day later, so the report itself never runs on the main thread.
 */
package unnamed;

import android.text.format.DateUtils;

import com.dravabex.security.application.SecurityApplication;

/**
 * Sends the device security report (StatsReporter.reportDeviceState) a minute after start and then
 * once a day, on the worker thread.
 */
public class ReportScheduler {
    private static final long FIRST_DELAY = DateUtils.MINUTE_IN_MILLIS;
    private static final long INTERVAL = DateUtils.DAY_IN_MILLIS;
    private static boolean started;

    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            SecurityApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    StatsReporter.reportDeviceState();
                }
            });
            // this is the same outer Runnable, so the daily loop continues without creating a new
            // object.
            SecurityApplication.postToMainDelayed(this, INTERVAL);
        }
    };

    public static synchronized void init() {
        // The flag keeps a second call to init from starting a second, parallel loop.
        if (!started) {
            started = true;
            SecurityApplication.postToMainDelayed(report, FIRST_DELAY);
        }
    }
}
