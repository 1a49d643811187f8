/*
 * Registers a broadcast receiver at construction and passes screen-off and close-system-dialogs
 * broadcasts on to a single listener. For close-system-dialogs broadcasts it tells Home from
 * recent apps by the reason extra. stopWatching unregisters the receiver once; the watching flag
 * turns any later call into a no-op.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches for Home, recent apps and screen off from its creation until stopWatching().
 */
public class SystemEventWatcher {
    private final Context context;
    private final SystemEventListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns here so that a screen-off broadcast never reaches the reason check below.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
                return;
            }
            // A close-system-dialogs broadcast with any other reason, or with no reason (null), is
            // ignored.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentAppsPressed();
            }
        }
    };

    public SystemEventWatcher(Context context, SystemEventListener listener) {
        // The receiver is registered and later unregistered on the application context, so the
        // watcher does not hold on to an activity passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(receiver, filter);
        watching = true;
    }

    /**
     * The synchronized flag check keeps two calls from both unregistering, since unregistering a
     * receiver that is no longer registered throws IllegalArgumentException.
     */
    public synchronized void stopWatching() {
        if (watching) {
            watching = false;
            context.unregisterReceiver(receiver);
        }
    }
}
