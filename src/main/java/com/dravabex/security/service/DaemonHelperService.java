package com.dravabex.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs in the ":DaemonHelperService" process and asks to be restarted, so the helper process
 * stays up beside the main one.
 */
public class DaemonHelperService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
