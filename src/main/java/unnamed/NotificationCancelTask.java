/*
 * TimerTask that cancels notification 501 through manager's NotificationManager; manager must be
 * set before it runs.
 */
package unnamed;

import java.util.TimerTask;

class NotificationCancelTask extends TimerTask {
    OngoingNotificationManager manager;

    @Override
    public void run() {
        manager.notificationManager.cancel(501);
    }
}
