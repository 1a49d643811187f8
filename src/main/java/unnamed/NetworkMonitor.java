/*
 * Registers one connectivity receiver for the app's life and posts ConnectedEvent whenever the
 * network is up. The state found at init is posted once, and the sticky replay that registering
 * delivers is skipped, so that first state is posted only once.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dravabex.security.application.SecurityApplication;

/**
 * Watches the connectivity broadcast and posts ConnectedEvent whenever a connection is seen,
 * the one found on registering included.
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static NetworkMonitor instance;

    /**
     * Only the first call registers; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor();
            // Registered on the application context, so it outlives any activity that calls init.
            context.getApplicationContext().registerReceiver(instance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            if (NetworkUtil.isConnected(context)) {
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        SecurityApplication.postEvent(new ConnectedEvent());
                    }
                });
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The connectivity broadcast is sticky, so registering replays the last one at once. It is
        // skipped because init already posted the current state.
        if (!isInitialStickyBroadcast() && NetworkUtil.isConnected(context)) {
            SecurityApplication.postEvent(new ConnectedEvent());
        }
    }
}
