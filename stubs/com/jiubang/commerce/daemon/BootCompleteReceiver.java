package com.jiubang.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the daemon SDK's boot receiver: receiving BOOT_COMPLETED starts the app's process
 * (and with it the daemon setup); it logs the boot.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BootCompleteReceiver", "received " + intent.getAction());
    }
}
