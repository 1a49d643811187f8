/*
 * Registers packageReceiver in onCreate and unregisters it in onDestroy, so installs are watched
 * only while the service exists. START_STICKY asks the system to recreate the service after it is
 * killed. getStartIntent gives the explicit intent that starts it.
 */
package com.dravabex.security.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.dravabex.security.application.SecurityApplication;

import unnamed.PackageChangedEvent;
import unnamed.PermissionAlarmManager;

/**
 * The main process's resident service. While it runs it watches app installs: each newly added
 * package is checked for alarm permissions and announced as a PackageChangedEvent.
 */
public class GuardService extends Service {

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            // An update of an installed app also sends ACTION_PACKAGE_ADDED, with EXTRA_REPLACING
            // set to true. Skipping updates and intents with no data leaves only fresh installs.
            if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // For the data "package:com.example.app", the scheme-specific part is
            // "com.example.app".
            String packageName = data.getSchemeSpecificPart();
            PermissionAlarmManager.getInstance().checkPermissionIfEnabled(packageName);
            SecurityApplication.getEventBus().post(new PackageChangedEvent(packageName));
        }
    };

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GuardService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // The package broadcasts carry package: URIs; without this scheme the filter would not
        // match them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }
}
