package unnamed;

import com.dravabex.security.application.SecurityApplication;

/**
 * Work run once the main process is set up: refreshes the security status on the worker thread.
 */
public class StartupTasks {

    public static void start() {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                SecurityStatusManager.getInstance().refreshStatus();
            }
        });
    }
}
